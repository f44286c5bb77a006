/*
 * Stand-in for the Gensee live SDK (not available here): where and how to join a live room.
 */
package com.gensee.entity;

import com.gensee.common.ServiceType;

public class InitParam {
	private String domain;
	private String number;
	private String nickName;
	private String joinPwd;
	private ServiceType serviceType;

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setJoinPwd(String joinPwd) {
		this.joinPwd = joinPwd;
	}

	public void setServiceType(ServiceType serviceType) {
		this.serviceType = serviceType;
	}
}
