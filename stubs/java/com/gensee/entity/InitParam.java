/*
 * Stand-in for the Gensee live SDK (not available here): where and how to join a live room. No
 * room is joined here (see Player), so the values are not kept.
 */
package com.gensee.entity;

import com.gensee.common.ServiceType;

public class InitParam {
	public void setDomain(String domain) {
	}

	public void setNumber(String number) {
	}

	public void setNickName(String nickName) {
	}

	public void setJoinPwd(String joinPwd) {
	}

	public void setServiceType(ServiceType serviceType) {
	}
}
