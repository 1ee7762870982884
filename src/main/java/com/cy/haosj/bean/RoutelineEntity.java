/*
 * Describes a route from an origin to a destination, with each end given as province, city and
 * area, each having a numeric code and a name, plus the owner ids. It can travel two ways: through
 * Java serialization, or through an Android Parcel via writeToParcel and CREATOR, which must read
 * the fields in exactly the order they are written. Two static helpers build display strings of
 * the form Province-City-Area for either end, and they stop at the first level whose code or name
 * is missing.
 */
package com.cy.haosj.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

public class RoutelineEntity implements Serializable, Parcelable{

	/**
	 * Pinned so the serialization stream id does not shift when members change.
	 */
	private static final long serialVersionUID = -178293502033344945L;
	/**
	 * Every id and code is a wrapper and may be null; the parcel path flattens null to 0 (see
	 * nvl).
	 */
	private Integer id;
	private Integer customerId;
	private Integer driverId;
	private Integer origProvinceCode;
	private String origProvinceName;
	private Integer origCityCode;
	private String origCityName;
	private Integer origAreaCode;
	private String origAreaName;
	private Integer destProvinceCode;
	private String destProvinceName;
	private Integer destCityCode;
	private String destCityName;
	private Integer destAreaCode;
	private String destAreaName;

	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getCustomerId() {
		return customerId;
	}
	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}
	public Integer getDriverId() {
		return driverId;
	}
	public void setDriverId(Integer driverId) {
		this.driverId = driverId;
	}
	public Integer getOrigProvinceCode() {
		return origProvinceCode;
	}
	public void setOrigProvinceCode(Integer origProvinceCode) {
		this.origProvinceCode = origProvinceCode;
	}
	public String getOrigProvinceName() {
		return origProvinceName;
	}
	public void setOrigProvinceName(String origProvinceName) {
		this.origProvinceName = origProvinceName;
	}
	public Integer getOrigCityCode() {
		return origCityCode;
	}
	public void setOrigCityCode(Integer origCityCode) {
		this.origCityCode = origCityCode;
	}
	public String getOrigCityName() {
		return origCityName;
	}
	public void setOrigCityName(String origCityName) {
		this.origCityName = origCityName;
	}
	public Integer getOrigAreaCode() {
		return origAreaCode;
	}
	public void setOrigAreaCode(Integer origAreaCode) {
		this.origAreaCode = origAreaCode;
	}
	public String getOrigAreaName() {
		return origAreaName;
	}
	public void setOrigAreaName(String origAreaName) {
		this.origAreaName = origAreaName;
	}
	public Integer getDestProvinceCode() {
		return destProvinceCode;
	}
	public void setDestProvinceCode(Integer destProvinceCode) {
		this.destProvinceCode = destProvinceCode;
	}
	public String getDestProvinceName() {
		return destProvinceName;
	}
	public void setDestProvinceName(String destProvinceName) {
		this.destProvinceName = destProvinceName;
	}
	public Integer getDestCityCode() {
		return destCityCode;
	}
	public void setDestCityCode(Integer destCityCode) {
		this.destCityCode = destCityCode;
	}
	public String getDestCityName() {
		return destCityName;
	}
	public void setDestCityName(String destCityName) {
		this.destCityName = destCityName;
	}
	public Integer getDestAreaCode() {
		return destAreaCode;
	}
	public void setDestAreaCode(Integer destAreaCode) {
		this.destAreaCode = destAreaCode;
	}
	public String getDestAreaName() {
		return destAreaName;
	}
	public void setDestAreaName(String destAreaName) {
		this.destAreaName = destAreaName;
	}
	
	/**
	 * No file descriptors are written, so the content flags are 0.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Writes 9 ints and 6 strings in a fixed sequence, and createFromParcel reads the same
	 * sequence. Adding, removing or reordering a field here needs the same change there, or every
	 * later field is read into the wrong slot.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Null codes are written as 0, because writeInt takes a primitive.
		dest.writeInt(nvl(id));
		// driverId is written before customerId, the reverse of the field declaration order, and
		// the reader follows the same order.
		dest.writeInt(nvl(driverId));
		dest.writeInt(nvl(customerId));
		dest.writeInt(nvl(origProvinceCode));
		// writeString accepts null and readString gives null back, so names keep a null across the
		// round trip while codes do not.
		dest.writeString(origProvinceName);
		dest.writeInt(nvl(origCityCode));
		dest.writeString(origCityName);
		dest.writeInt(nvl(origAreaCode));
		dest.writeString(origAreaName);
		
		dest.writeInt(nvl(destProvinceCode));
		dest.writeString(destProvinceName);
		dest.writeInt(nvl(destCityCode));
		dest.writeString(destCityName);
		dest.writeInt(nvl(destAreaCode));
		dest.writeString(destAreaName);
	}
	
	/**
	 * Overload that defaults a null value to 0.
	 */
	private int nvl(Integer val){
		return nvl(val, 0);
	}
	/**
	 * Returns val unboxed, or defaultValue when val is null; for example, nvl(null, 0) is 0 and
	 * nvl(5, 0) is 5.
	 */
	private int nvl(Integer val, int defaultValue){
		return val != null ? val : defaultValue;
	}
	
	/**
	 * Rebuilds a route from a parcel in writeToParcel's order. Every id and code comes back
	 * non-null: one that was null on write reads as 0, so after a round trip "unset" and 0 look
	 * the same. The display helpers treat 0 like null because they require code > 0.
	 */
	public static final Parcelable.Creator<RoutelineEntity> CREATOR = 
			new Parcelable.Creator<RoutelineEntity>() {

				@Override
				public RoutelineEntity createFromParcel(Parcel source) {
					RoutelineEntity rl = new RoutelineEntity();
					rl.setId(source.readInt());
					rl.setDriverId(source.readInt());
					rl.setCustomerId(source.readInt());
					rl.setOrigProvinceCode(source.readInt());
					rl.setOrigProvinceName(source.readString());
					rl.setOrigCityCode(source.readInt());
					rl.setOrigCityName(source.readString());
					rl.setOrigAreaCode(source.readInt());
					rl.setOrigAreaName(source.readString());
					rl.setDestProvinceCode(source.readInt());
					rl.setDestProvinceName(source.readString());
					rl.setDestCityCode(source.readInt());
					rl.setDestCityName(source.readString());
					rl.setDestAreaCode(source.readInt());
					rl.setDestAreaName(source.readString());					
					return rl;
				}

				@Override
				public RoutelineEntity[] newArray(int size) {
					return new RoutelineEntity[size];
				}
			};

	/**
	 * Builds "Province-City-Area" for the origin, or an empty string for a null route. A level is
	 * appended only when its code is non-null and positive and its name is non-empty, and it is
	 * checked only if the level above it was appended. For example, province 44 "A", city 0 "B"
	 * and area 3 "C" give "A": the city fails, so the area is never reached.
	 */
	public static String getOrigString(RoutelineEntity routeline){
		StringBuilder sb = new StringBuilder();
		if (routeline != null) {
			// Both the code and the name must be present, so a name with a null or 0 code, as
			// happens after a parcel round trip, prints nothing.
			if (routeline.getOrigProvinceCode() != null
				&& routeline.getOrigProvinceCode() > 0
				&& !TextUtils.isEmpty(routeline.getOrigProvinceName())) {
				sb.append(routeline.getOrigProvinceName());
				if (routeline.getOrigCityCode() != null
					&& routeline.getOrigCityCode() > 0
					&& !TextUtils.isEmpty(routeline.getOrigCityName())) {
					// The "-" is added together with the next name only, so the result never ends
					// in a separator.
					sb.append("-").append(routeline.getOrigCityName());
					if (routeline.getOrigAreaCode() != null
						&& routeline.getOrigAreaCode() > 0
						&& !TextUtils.isEmpty(routeline.getOrigAreaName())) {
						sb.append("-").append(routeline.getOrigAreaName());
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Applies the same rules as getOrigString to the destination fields; for example, three valid
	 * levels give "P-C-A", and a null province code gives "".
	 */
	public static String getDestString(RoutelineEntity routeline) {
		StringBuilder sb = new StringBuilder();
		if (routeline != null) {
			if (routeline.getDestProvinceCode() != null
				&& routeline.getDestProvinceCode() > 0
				&& !TextUtils.isEmpty(routeline.getDestProvinceName())) {
				sb.append(routeline.getDestProvinceName());
				if (routeline.getDestCityCode() != null
					&& routeline.getDestCityCode() > 0
					&& !TextUtils.isEmpty(routeline.getDestCityName())) {
					sb.append("-").append(routeline.getDestCityName());
					if (routeline.getDestAreaCode() != null
						&& routeline.getDestAreaCode() > 0
						&& !TextUtils.isEmpty(routeline.getDestAreaName())) {
						sb.append("-").append(routeline.getDestAreaName());
					}
				}
			}
		}
		return sb.toString();
	}
}
