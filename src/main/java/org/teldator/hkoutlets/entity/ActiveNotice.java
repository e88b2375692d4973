/*
 * Holds one reminder's fields as strings. Two reminders are equal when active and category match,
 * whatever the other fields hold, so a hash set keeps at most one reminder per activity and
 * category.
 */
package org.teldator.hkoutlets.entity;

/**
 * 活动提醒
 */
public class ActiveNotice {
	private String specilEmporium;
	private String emporium;
	private String active;
	private String category;
	private String content;
	private String noticeTime;
	private String maxTime;
	private String createTime;

	public String getSpecilEmporium() {
		return specilEmporium;
	}

	public void setSpecilEmporium(String specilEmporium) {
		this.specilEmporium = specilEmporium;
	}

	public String getEmporium() {
		return emporium;
	}

	public void setEmporium(String emporium) {
		this.emporium = emporium;
	}

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNoticeTime() {
		return noticeTime;
	}

	public void setNoticeTime(String noticeTime) {
		this.noticeTime = noticeTime;
	}

	public String getMaxTime() {
		return maxTime;
	}

	public void setMaxTime(String maxTime) {
		this.maxTime = maxTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/** 同一活动与类别即同一提醒, 与表中的删除条件一致 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ActiveNotice)) {
			return false;
		}
		ActiveNotice a = (ActiveNotice) o;
		// String.valueOf turns null into "null", so two null fields are equal, and a null field
		// also equals the literal string "null".
		return String.valueOf(active).equals(String.valueOf(a.active))
				&& String.valueOf(category).equals(String.valueOf(a.category));
	}

	@Override
	public int hashCode() {
		// Uses the same two values as equals, so equal notices hash alike: hash(active) * 31 +
		// hash(category), with null hashed as "null".
		return String.valueOf(active).hashCode() * 31 + String.valueOf(category).hashCode();
	}
}
