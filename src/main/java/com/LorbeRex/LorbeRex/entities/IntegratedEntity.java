/*
 * Groups trend entries into five category lists, each a plain ArrayList of TwitterEntity with a
 * getter and a setter.
 */
package com.LorbeRex.LorbeRex.entities;

import java.util.ArrayList;

public class IntegratedEntity {
/**
 * Getters return the stored list itself with no null default, so a category that was never set
 * comes back as null and callers must check for it.
 */
private ArrayList<TwitterEntity> FeatureTrend;
	
	private ArrayList<TwitterEntity> News;
	private ArrayList<TwitterEntity> Business;
	private ArrayList<TwitterEntity> Sports;
	private ArrayList<TwitterEntity> Entertainment;
	public ArrayList<TwitterEntity> getFeatureTrend() {
		return FeatureTrend;
	}
	public void setFeatureTrend(ArrayList<TwitterEntity> featureTrend) {
		FeatureTrend = featureTrend;
	}
	public ArrayList<TwitterEntity> getNews() {
		return News;
	}
	public void setNews(ArrayList<TwitterEntity> news) {
		News = news;
	}
	public ArrayList<TwitterEntity> getBusiness() {
		return Business;
	}
	public void setBusiness(ArrayList<TwitterEntity> business) {
		Business = business;
	}
	public ArrayList<TwitterEntity> getSports() {
		return Sports;
	}
	public void setSports(ArrayList<TwitterEntity> sports) {
		Sports = sports;
	}
	public ArrayList<TwitterEntity> getEntertainment() {
		return Entertainment;
	}
	public void setEntertainment(ArrayList<TwitterEntity> entertainment) {
		Entertainment = entertainment;
	}
	
}
