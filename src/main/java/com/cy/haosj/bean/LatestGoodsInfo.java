/*
 * Holds one goods listing through plain getters and setters, with no logic of its own. It covers
 * the cargo, the truck requirements, the contact details, the route, the state and the times, plus
 * per-driver values: whether the listing stays visible once taken, the driver's own quote and the
 * distance. It is Serializable, and its nested RoutelineEntity is too, so the whole object, route
 * included, can go through Java serialization. Numeric fields mix primitives, which default to 0,
 * with wrappers, which stay null when never set.
 */
package com.cy.haosj.bean;

import java.io.Serializable;

/**
 * 最近的货源信息
 *
 */
public class LatestGoodsInfo implements Serializable{

	private String companyName;//公司名称
	private String goodsNote;//备注
	/**
	 * Primitive, so an id that was never set reads as 0, not null.
	 */
	private int id;
	private String goodsName;
	/**
	 * From here the numbers are wrapper types and stay null when unset; unboxing one into float or
	 * int throws NullPointerException on null.
	 */
	private Float requiredTruckLen;
	private Integer requiredTruckType;
	private Float goodsWeight;
	private Float goodsVolume;
	private Float backFreight;
	private String goodsLink;
	/**
	 * Three states: true, false, or null when never set, so a bare `if (getEffective())` throws on
	 * null.
	 */
	private Boolean effective;
	/**
	 * Primitive, so 0 covers both a real zero and a value that was never set.
	 */
	private int pricedCount;
	private int customerId;
	private String contactName;
	private String contactMobile;
	/**
	 * Null when absent; RoutelineEntity.getOrigString and getDestString turn a null route into an
	 * empty string.
	 */
	private RoutelineEntity routeline;
	private Integer goodsState;
	/**
	 * Times are kept as raw strings, and no parsing or format check happens in this class.
	 */
	private String requiredLeaveTime;
	private String createTime;

    /**
     * Primitive boolean, false unless set; the getter is isGrapVisible() because of the isX naming
     * for primitive booleans.
     */
    private boolean grapVisible;//当前货源被抢是否可见

    private Float actualPrice;//当前司机填入的实际报价
    private Double goodsDistance;//货源距离

	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getGoodsNote() {
		return goodsNote;
	}
	public void setGoodsNote(String goodsNote) {
		this.goodsNote = goodsNote;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public Float getRequiredTruckLen() {
		return requiredTruckLen;
	}
	public void setRequiredTruckLen(Float requiredTruckLen) {
		this.requiredTruckLen = requiredTruckLen;
	}
	public Integer getRequiredTruckType() {
		return requiredTruckType;
	}
	public void setRequiredTruckType(Integer requiredTruckType) {
		this.requiredTruckType = requiredTruckType;
	}
	public Float getGoodsWeight() {
		return goodsWeight;
	}
	public void setGoodsWeight(Float goodsWeight) {
		this.goodsWeight = goodsWeight;
	}
	public Float getGoodsVolume() {
		return goodsVolume;
	}
	public void setGoodsVolume(Float goodsVolume) {
		this.goodsVolume = goodsVolume;
	}
	public Float getBackFreight() {
		return backFreight;
	}
	public void setBackFreight(Float backFreight) {
		this.backFreight = backFreight;
	}
	public String getGoodsLink() {
		return goodsLink;
	}
	public void setGoodsLink(String goodsLink) {
		this.goodsLink = goodsLink;
	}
	public Boolean getEffective() {
		return effective;
	}
	public void setEffective(Boolean effective) {
		this.effective = effective;
	}
	public int getPricedCount() {
		return pricedCount;
	}
	public void setPricedCount(int pricedCount) {
		this.pricedCount = pricedCount;
	}
	public int getCustomerId() {
		return customerId;
	}
	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}
	public String getContactName() {
		return contactName;
	}
	public void setContactName(String contactName) {
		this.contactName = contactName;
	}
	public String getContactMobile() {
		return contactMobile;
	}
	public void setContactMobile(String contactMobile) {
		this.contactMobile = contactMobile;
	}
	public RoutelineEntity getRouteline() {
		return routeline;
	}
	public void setRouteline(RoutelineEntity routeline) {
		this.routeline = routeline;
	}
	public Integer getGoodsState() {
		return goodsState;
	}
	public void setGoodsState(Integer goodsState) {
		this.goodsState = goodsState;
	}
	public String getRequiredLeaveTime() {
		return requiredLeaveTime;
	}
	public void setRequiredLeaveTime(String requiredLeaveTime) {
		this.requiredLeaveTime = requiredLeaveTime;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public boolean isGrapVisible() {
		return grapVisible;
	}

	public void setGrapVisible(boolean grapVisible) {
		this.grapVisible = grapVisible;
	}

	public Float getActualPrice() {
		return actualPrice;
	}

	public void setActualPrice(Float actualPrice) {
		this.actualPrice = actualPrice;
	}

	public Double getGoodsDistance() {
		return goodsDistance;
	}

	public void setGoodsDistance(Double goodsDistance) {
		this.goodsDistance = goodsDistance;
	}
}
