/*
 * Plain holder for one crash: an int time, a title and raw content bytes.
 */
package com.dataeye.model;

/**
 * 崩溃报告
 */
public class CrashReport {

	public int time;

	public String title;

	public byte[] content;
}
