/*
 * Holds the dates of one Hijri year's events as plain strings: the year, then seven dates in the
 * fixed order start, ashora, ramadan, eid, haj, arafah, odha. Nothing here parses or checks them;
 * the constructor stores its eight arguments in that order and the getters return them unchanged
 * for IslamicEventsAdapter.
 */
package com.velleto.android.MoadenSaudia.Tabs;

class Event {


	String year, start, ashora, ramadan, eid, haj, arafah, odha;

	/**
	 * All parameters are Strings, so swapping two arguments still compiles; callers must keep this
	 * order.
	 */
	Event(String year, String start, String ashora, String ramadan, String eid, String haj, String arafah, String odha){

		this.year = year;
		this.start = start;
		this.ashora = ashora;
		this.ramadan = ramadan;
		this.eid = eid;
		this.haj = haj;
		this.arafah = arafah;
		this.odha = odha;

	}

	public String getOdha() {
		return odha;
	}

	public void setOdha(String odha) {
		this.odha = odha;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getAshora() {
		return ashora;
	}

	public void setAshora(String ashora) {
		this.ashora = ashora;
	}

	public String getRamadan() {
		return ramadan;
	}

	public void setRamadan(String ramadan) {
		this.ramadan = ramadan;
	}

	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public String getHaj() {
		return haj;
	}

	public void setHaj(String haj) {
		this.haj = haj;
	}

	public String getArafah() {
		return arafah;
	}

	public void setArafah(String arafah) {
		this.arafah = arafah;
	}
}
