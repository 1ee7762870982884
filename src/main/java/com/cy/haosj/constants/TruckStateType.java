/*
 * Lists the states a freight order moves through, each pairing a numeric code with a Chinese
 * label; findByType scans values() to map a stored code back to its constant.
 */
package com.cy.haosj.constants;

/**
 * 货源状态类型
 */
public enum TruckStateType {
	/** 找货中 */
	SEARCHING(10,"找货中"),

	/** 已报价 */
	PRICED(20,"已报价"),

	/** 待装货 */
	TO_BE_LOADED(25,"待装货"),

	/** 运输中 */
	TRANSPORTING(30,"运输中"),

	/** 已卸货 */
	UNLOADED(40,"已卸货");

	private int type;
	private String name;


    private TruckStateType(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns null for any code other than 10, 20, 25, 30 or 40, so callers must check the result.
     */
    public static TruckStateType findByType(int type) {
        for(TruckStateType state : values()){
            if(state.getType() == type){
                return state;
            }
        }
        return null;
    }
}
