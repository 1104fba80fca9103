/*
 * Plain profile record whose public fields match LoginInfo.Data except token and friends.
 */
package com.ralrotix.youbu.bean;

public class User {

	public String id;
	public String phone;
	public String email;
	public String username;
	public int age;
	public double weight;
	public int goal;
	public int stature;
	public String img;
	public String alias;
	public boolean sex;

}
