/*
 * Records one past transport entry for display: its number and creation time, cargo details,
 * shipper name and prices, route, truck state, the confirmed goods with its number, a rating, and
 * the actual departure and arrival times. It has only plain getters and setters, and no field is
 * derived or checked. It declares a fixed serialVersionUID and holds a Serializable
 * RoutelineEntity, so an instance can go through Java serialization together with its route.
 */
package com.cy.haosj.bean;

import java.io.Serializable;

/**
 * 历史记录信息
 */
public class TransHistoryInfo implements Serializable {
	/**
	 * Pinned so the stream id does not change when members are added or removed.
	 */
	private static final long serialVersionUID = 4099940204503378366L;

	private String number;// 运输单号

	/**
	 * Primitive, 0 when unset, and separate from the string number above.
	 */
	private int id;

	private String createTime;// 找货时间

	private String goodsName;// 货物名称
	private float goodsWeight;// 货物重量
	private float goodsVolume;// 货物体积
	private String goodsNote;// 货物备注

	private String customerName;// 货主名
	private float applyPrice;// 货主指定价

	/**
	 * Both prices are primitive floats that default to 0.0, so an absent price and a zero price
	 * look the same.
	 */
	private float actualPrice;// 真实价格

	/**
	 * May be null; RoutelineEntity's static string helpers return "" for a null route.
	 */
	private RoutelineEntity routeline;

	/**
	 * Int code with no mapping in this class; 0 when unset.
	 */
	private int truckState;

	/**
	 * An Integer wrapper here, unlike the int goodsId in SearchGoodsInfo, so null stays distinct
	 * from 0.
	 */
	private Integer goodsId;// 货源id
	private String goodsNumber;// 所确认的货源的单号，与goodsId相对应
	/**
	 * The rating is kept as a string, not a number, so no range is enforced.
	 */
	private String commentDegree;// 评论等级
	private String commentContent;// 评论内容

	/**
	 * Raw strings; none of the times in this class is parsed or compared.
	 */
	private String actualLeaveTime;// 实际出发时间
	private String actualArriveTime;// 实际到达时间

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getTruckState() {
		return truckState;
	}

	public void setTruckState(int truckState) {
		this.truckState = truckState;
	}

	public RoutelineEntity getRouteline() {
		return routeline;
	}

	public void setRouteline(RoutelineEntity routeline) {
		this.routeline = routeline;
	}

	public float getActualPrice() {
		return actualPrice;
	}

	public void setActualPrice(float actualPrice) {
		this.actualPrice = actualPrice;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public float getGoodsWeight() {
		return goodsWeight;
	}

	public void setGoodsWeight(float goodsWeight) {
		this.goodsWeight = goodsWeight;
	}

	public float getGoodsVolume() {
		return goodsVolume;
	}

	public void setGoodsVolume(float goodsVolume) {
		this.goodsVolume = goodsVolume;
	}

	public String getGoodsNote() {
		return goodsNote;
	}

	public void setGoodsNote(String goodsNote) {
		this.goodsNote = goodsNote;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public float getApplyPrice() {
		return applyPrice;
	}

	public void setApplyPrice(float applyPrice) {
		this.applyPrice = applyPrice;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Integer getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(Integer goodsId) {
		this.goodsId = goodsId;
	}

	public String getActualLeaveTime() {
		return actualLeaveTime;
	}

	public void setActualLeaveTime(String actualLeaveTime) {
		this.actualLeaveTime = actualLeaveTime;
	}

	public String getGoodsNumber() {
		return goodsNumber;
	}

	public void setGoodsNumber(String goodsNumber) {
		this.goodsNumber = goodsNumber;
	}

	public String getCommentDegree() {
		return commentDegree;
	}

	public void setCommentDegree(String commentDegree) {
		this.commentDegree = commentDegree;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getActualArriveTime() {
		return actualArriveTime;
	}

	public void setActualArriveTime(String actualArriveTime) {
		this.actualArriveTime = actualArriveTime;
	}
}
