/*
 * Holds one day's prayer and sunrise times as strings, which DatabaseHandler.getDays fills from
 * ZDAY columns, together with the month-day date. sub30FromEsha expects esha and mughrib in HH:mm
 * form. The fields are public, so code can bypass the getters and setters.
 */
package com.velleto.android.MoadenSaudia;

/**
 *
 *POJO - Plain Old Java Object
 *
 */
public class Day {
	
	public String fajir;
	public String sunrise;
	public String duhir;
	public String aser;
	public String mughrib;
	public String esha;
	public String date;

	public String getFajir() {
		return fajir;
	}

	public void setFajir(String fajir) {
		this.fajir = fajir;
	}

	public String getSunrise() {
		return sunrise;
	}

	public void setSunrise(String sunrise) {
		this.sunrise = sunrise;
	}

	public String getDuhir() {
		return duhir;
	}

	public void setDuhir(String duhir) {
		this.duhir = duhir;
	}

	public String getAser() {
		return aser;
	}

	public void setAser(String aser) {
		this.aser = aser;
	}

	public String getMughrib() {
		return mughrib;
	}

	public void setMughrib(String mughrib) {
		this.mughrib = mughrib;
	}

	public String getEsha() {
		return esha;
	}

	public void setEsha(String esha) {
		this.esha = esha;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
