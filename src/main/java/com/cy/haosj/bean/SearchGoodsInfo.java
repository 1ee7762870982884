/*
 * Holds the data exchanged while a driver searches for goods. This covers the ids that link the
 * driver, the driver's search record and the shipper's listing, along with the shipper contact,
 * prices, cargo and truck needs, state and two routes. There are only getters and setters, and
 * nothing is computed or checked. Numeric and boolean fields are primitives, so a value the sender
 * left out reads as 0, 0.0 or false rather than null, unlike the wrapper fields of
 * LatestGoodsInfo. It is carried inside CancelSearchGoodsResult and MatchedGoodsResult and, since
 * its routes are Serializable too, it can pass whole through Java serialization.
 */
package com.cy.haosj.bean;

import java.io.Serializable;

/**
 * 找货交互过程中对应的货源信息
 */
public class SearchGoodsInfo implements Serializable{

    /**
     * All three ids are primitives, so 0 is the only sign that one was not supplied.
     */
    private int driverId;//司机id
    private int transportId;//司机在找货时产生的一份找货纪录的id
    private int goodsId;//货主发布货源的货源id
    private String companyName;//公司名称
    private String contactMobile;//货主手机号
    /**
     * Prices are floats, so fractional amounts carry binary rounding; for example, 0.1f is not
     * exactly 0.1.
     */
    private float applyPrice;//货主指定价
    /**
     * The two routes are separate objects and either may be null; RoutelineEntity.getOrigString
     * and getDestString render a null route as an empty string.
     */
    private RoutelineEntity transportLine;//司机找货路线
    private RoutelineEntity goodsLine;//货源路线
    /**
     * Times are raw strings, and no parsing happens here.
     */
    private String requiredLeaveTime;//出发时间
    private String customerName;//货主名
    /**
     * Plain floats with no description in this class; both default to 0 when unset.
     */
    private float startFreight;
    private float backFreight;
    /**
     * Stored as a bare int code whose values this class does not define; 0 when unset.
     */
    private int requiredTruckType;//要求车辆类型
    private float requiredTruckLen;//要求车长
    private String goodsName;//货物名称
    private float goodsWeight;//货物重量
    private float goodsVolume;//货物体积
    private String goodsNote;//货物备注
    private float actualPrice;//真实价格
    private int priceCount;//报价总数
    /**
     * Bare int code, 0 when unset; TransHistoryInfo has a field of the same name.
     */
    private int truckState;//车辆状态
    private String startIdleTime;//出发空闲时间
    /**
     * The getter is isBack(), so bean-style mappers see the property as "back".
     */
    private boolean back;//是否需要反程(true:需要)

    public String getContactMobile() {
        return contactMobile;
    }

    public void setContactMobile(String contactMobile) {
        this.contactMobile = contactMobile;
    }

    public int getDriverId() {
        return driverId;
    }

    public void setDriverId(int driverId) {
        this.driverId = driverId;
    }

    public int getTransportId() {
        return transportId;
    }

    public void setTransportId(int transportId) {
        this.transportId = transportId;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public float getApplyPrice() {
        return applyPrice;
    }

    public void setApplyPrice(float applyPrice) {
        this.applyPrice = applyPrice;
    }

    public String getRequiredLeaveTime() {
        return requiredLeaveTime;
    }

    public void setRequiredLeaveTime(String requiredLeaveTime) {
        this.requiredLeaveTime = requiredLeaveTime;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public float getStartFreight() {
        return startFreight;
    }

    public void setStartFreight(float startFreight) {
        this.startFreight = startFreight;
    }

    public float getBackFreight() {
        return backFreight;
    }

    public void setBackFreight(float backFreight) {
        this.backFreight = backFreight;
    }

    public int getRequiredTruckType() {
        return requiredTruckType;
    }

    public void setRequiredTruckType(int requiredTruckType) {
        this.requiredTruckType = requiredTruckType;
    }

    public float getRequiredTruckLen() {
        return requiredTruckLen;
    }

    public void setRequiredTruckLen(float requiredTruckLen) {
        this.requiredTruckLen = requiredTruckLen;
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

    public int getPriceCount() {
        return priceCount;
    }

    public void setPriceCount(int priceCount) {
        this.priceCount = priceCount;
    }

    public int getTruckState() {
        return truckState;
    }

    public void setTruckState(int truckState) {
        this.truckState = truckState;
    }

    public String getStartIdleTime() {
        return startIdleTime;
    }

    public void setStartIdleTime(String startIdleTime) {
        this.startIdleTime = startIdleTime;
    }

    public boolean isBack() {
        return back;
    }

    public void setBack(boolean back) {
        this.back = back;
    }

    public RoutelineEntity getTransportLine() {
        return transportLine;
    }

    public void setTransportLine(RoutelineEntity transportLine) {
        this.transportLine = transportLine;
    }

    public RoutelineEntity getGoodsLine() {
        return goodsLine;
    }

    public void setGoodsLine(RoutelineEntity goodsLine) {
        this.goodsLine = goodsLine;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public float getActualPrice() {
        return actualPrice;
    }

    public void setActualPrice(float actualPrice) {
        this.actualPrice = actualPrice;
    }

}
