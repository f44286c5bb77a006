/*
 * Holds one lyric line: two display texts, a start time in the player's position units, a sleep
 * time, two string lists and a height computed from line metrics.
 */
package activity.funenglish.view;

import java.util.ArrayList;

public class Lyric {
    private String content;
    private String content2;
    private ArrayList<String> strings1;

    public ArrayList<String> getStrings1() {
        return strings1;
    }

    /**
     * The setter copies into a new list, so later changes to the caller's list do not reach this
     * one.
     */
    public void setStrings1(ArrayList<String> strings1) {
        this.strings1 = new ArrayList<String>();
        this.strings1.clear();
        this.strings1.addAll(strings1);
    }

    public ArrayList<String> getStrings2() {
        return strings2;
    }

    /**
     * Copied the same way as strings1.
     */
    public void setStrings2(ArrayList<String> strings2) {
        this.strings2 = new ArrayList<String>();
        this.strings2.clear();
        this.strings2.addAll(strings2);
    }

    private ArrayList<String> strings2;

    public String getContent() {
        return content;
    }

    public String getContent2() {
        return content2;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContent2(String content2) {
        this.content2 = content2;
    }

    private long timePoint;

    public long getTimePoint() {
        return timePoint;
    }

    public void setTimePoint(long timePoint) {
        this.timePoint = timePoint;
    }

    private long sleepTime;

    public long getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(long sleepTime) {
        this.sleepTime = sleepTime;
    }

    @Override
    public String toString() {
        // Only content and the two times are printed; content2, the lists and the height are left
        // out.
        return "Lyric{" +
                "content='" + content + '\'' +
                ", timePoint=" + timePoint +
                ", sleepTime=" + sleepTime +
                '}';
    }

    private float height;

    /**
     * For count 3, lineSpace 10, h1 20, h2 25 and h3 30 this gives 30 + 20 + 25 + 30 = 105; with
     * count below 2 the h1 term is subtracted.
     */
    public void setHeight(int count, int lineSpace, float h1, float h2, float h3) {
        height = lineSpace * count + (count - 2) * h1 + h2 + h3;
    }

    public float getHeight() {
        return height;
    }
}
