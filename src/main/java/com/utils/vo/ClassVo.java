/*
 * Holds a class together with its school, county, city and province, each as an id and a name.
 * getInfo and the String constructor turn these into one comma-separated line and back, in the
 * same field order.
 */
package com.utils.vo;

public class ClassVo {
	public int provinceId;
	public String provinceName;
	public int cityId;
	public String cityName;
	public int countyId;
	public String countyName;
	public int schoolId;
	public String schoolName;
	public int classId;
	public String className;

	public ClassVo(int provinceId, String provinceName, int cityId,
			String cityName, int countyId, String countyName, int schoolId,
			String schoolName, int classId, String className) {
		this.provinceId = provinceId;
		this.provinceName = provinceName;
		this.cityId = cityId;
		this.cityName = cityName;
		this.countyId = countyId;
		this.countyName = countyName;
		this.schoolId = schoolId;
		this.schoolName = schoolName;
		this.classId = classId;
		this.className = className;
	}

	public ClassVo() {
	}

	/**
	 * Reverses getInfo. The fields run class, school, county, city and then province, each id
	 * followed by its name, so "7,C1,5,S,4,Co,3,Ci,2,P" gives classId 7 and provinceId 2. It needs
	 * ten fields, numeric ids and no commas inside names. An empty provinceName makes an empty
	 * trailing field, which split drops, so cla[9] is then out of range.
	 */
	public ClassVo(String classString) {
		String[] cla = classString.split(",");
		provinceId = Integer.valueOf(cla[8]);
		provinceName = cla[9];
		cityId = Integer.valueOf(cla[6]);
		cityName = cla[7];
		countyId = Integer.valueOf(cla[4]);
		countyName = cla[5];
		schoolId = Integer.valueOf(cla[2]);
		schoolName = cla[3];
		classId = Integer.valueOf(cla[0]);
		className = cla[1];
	}

	/**
	 * A null name is written as the text "null".
	 */
	public String getInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append(classId).append(",");
		sb.append(className).append(",");
		sb.append(schoolId).append(",");
		sb.append(schoolName).append(",");
		sb.append(countyId).append(",");
		sb.append(countyName).append(",");
		sb.append(cityId).append(",");
		sb.append(cityName).append(",");
		sb.append(provinceId).append(",");
		sb.append(provinceName);
		return sb.toString();
	}
}
