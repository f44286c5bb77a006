package core.bean;

/**
 * 课程: id, name, price and the numbers of videos and oral practices, as shown in a course list.
 */
public class Curriculum {
	private String id;
	private String name;
	private String price;
	private String videoNumber;
	private String spokenNumber;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setVideoNumber(String videoNumber) {
		this.videoNumber = videoNumber;
	}

	public void setSpokenNumber(String spokenNumber) {
		this.spokenNumber = spokenNumber;
	}
}
