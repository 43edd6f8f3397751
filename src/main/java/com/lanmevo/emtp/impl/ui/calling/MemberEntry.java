/*
 * Holds one member's number, display name and status, ordered ascending by status alone.
 */
package com.lanmevo.emtp.impl.ui.calling;

/**
 * 成员
 */
public final class MemberEntry implements Comparable {
	public String tel;
	public String name;
	public int status;

	@Override
	public final int compareTo(Object o) {
		MemberEntry g = (MemberEntry) o;
		if (this.status > g.status)
			return 1;
		else if (this.status == g.status)
			return 0;
		else
			return -1;
	}
}
