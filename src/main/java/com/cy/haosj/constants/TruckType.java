/*
 * Truck body kinds with numeric codes and Chinese labels; valueOf(int) looks a constant up by its
 * code and returns null for unknown codes, and toString yields the label.
 */
package com.cy.haosj.constants;

public enum TruckType {

	/** 厢式 */
	VAN(0,"厢式"),

	/** 平板 */
	FLATBED(2,"平板"),

	/** 高栏 */
	HIGHLIFT(1,"高栏");

	private int type;
	private String name;

	TruckType(int type, String name) {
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
	 * Declaration order differs from code order (HIGHLIFT is 1, FLATBED is 2), so ordinal() cannot
	 * replace getType().
	 */
	public static TruckType valueOf(int type) {
		for (TruckType tt : TruckType.values()) {
			if (type == tt.getType()) {
				return tt;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return name;
	}
}
