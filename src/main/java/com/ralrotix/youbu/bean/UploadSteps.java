/*
 * Plain sample of time text, count and goal, with no parsing.
 */
package com.ralrotix.youbu.bean;

public class UploadSteps {
	public String time;
	public int count;
	public int goal;

}
