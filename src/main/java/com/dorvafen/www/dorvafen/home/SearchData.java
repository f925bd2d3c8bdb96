/*
 * Holds one search result as Gson fills it from the search_lists array, with field names matching
 * the JSON keys; values are only read back through getters.
 */
package com.dorvafen.www.dorvafen.home;

public class SearchData {

	private int user_id;
	private int gender;
	private int age;
	private String nickname;
	private String avatar;
	private String per_sign;
	private UserGrade user_grade;

	public int getUser_id() {
		return user_id;
	}

	public int getGender() {
		return gender;
	}

	public int getAge() {
		return age;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getPer_sign() {
		return per_sign;
	}

	public UserGrade getUser_grade() {
		return user_grade;
	}

	/**
	 * Filled by Gson from the nested user_grade object of each result.
	 */
	class UserGrade{

		private String grade;
		private String color;

		public String getGrade() {
			return grade;
		}

		public String getColor() {
			return color;
		}
	}
}
