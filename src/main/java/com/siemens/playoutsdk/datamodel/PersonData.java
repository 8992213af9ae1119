/*
 * Holds a person's profile, roles, icons and recommended assets built from tag callbacks. The
 * caller must pass every start tag to processStartTag and every end tag, with its text, to
 * processEndTag, in document order. The two package-level fields carry the recommendation and icon
 * currently open between calls, and they decide where a finished icon goes. Leaf tags are matched
 * by name alone, whatever element encloses them.
 */
package com.siemens.playoutsdk.datamodel;

import com.siemens.playoutsdk.datamodel.vod.RecommendationItem;

import java.io.Serializable;
import java.util.ArrayList;

import org.xml.sax.Attributes;

public class PersonData implements Serializable {

	private static final long serialVersionUID = 3915906716743619322L;

	private String firstName;
	private String middleName;
	private String lastName;
	private String birthday;
	private String homeTown;
	private String description;
	private String gender;
	private String education;
	private String height;
	private String weight;
	private String bloodGroup;
	private String marriageStatus;
	private String hobbies;
	private String personalWebPage;
	private String region;
	private String debut;
	private String company;
	private String joinCompany;

	private ArrayList<String> roles;
	private ArrayList<IconItem> icns;
	private ArrayList<RecommendationItem> recommsAssets;

	/**
	 * The recommendation currently open, non-null only between a recomm start and its end; while
	 * set, a finished icn is attached to it instead of to icns.
	 */
	RecommendationItem recommItem;
	/**
	 * The icon currently open; name, url and state end tags only take effect while it is non-null,
	 * so such tags outside an icn are ignored.
	 */
	IconItem iconItem;

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthdate) {
		this.birthday = birthdate;
	}

	public String getHomeTown() {
		return homeTown;
	}

	public void setHomeTown(String homeTown) {
		this.homeTown = homeTown;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ArrayList<String> getRoles() {
		return roles;
	}

	public void setRoles(ArrayList<String> roles) {
		this.roles = roles;
	}

	public ArrayList<IconItem> getIcns() {
		return icns;
	}

	public void setIcns(ArrayList<IconItem> icns) {
		this.icns = icns;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getBloodGroup() {
		return bloodGroup;
	}

	public void setBloodGroup(String bloodGroup) {
		this.bloodGroup = bloodGroup;
	}

	public String getMarriageStatus() {
		return marriageStatus;
	}

	public void setMarriageStatus(String marriageStatus) {
		this.marriageStatus = marriageStatus;
	}

	public String getHobbies() {
		return hobbies;
	}

	public void setHobbies(String hobbies) {
		this.hobbies = hobbies;
	}

	public String getPersonalWebPage() {
		return personalWebPage;
	}

	public void setPersonalWebPage(String personalWebPage) {
		this.personalWebPage = personalWebPage;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getDebut() {
		return debut;
	}

	public void setDebut(String debut) {
		this.debut = debut;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getJoinCompany() {
		return joinCompany;
	}

	public void setJoinCompany(String joinCompany) {
		this.joinCompany = joinCompany;
	}

	public ArrayList<RecommendationItem> getRecommAssets() {
		return recommsAssets;
	}

	public void setRelatedAssets(ArrayList<RecommendationItem> relatedAssets) {
		this.recommsAssets = relatedAssets;
	}

	/**
	 * Static accessor for the serialization version constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * The roles and icns lists are created only when null, so repeated containers keep adding to
	 * them, while recomms always replaces the list. An icn start records only its id attribute;
	 * its name, url and state arrive through end tags.
	 */
	public void processStartTag(String tagName, Attributes attributes) {

		if (tagName.equals("roles")) {
			if (roles == null)
				roles = new ArrayList<String>();
		} else if (tagName.equals("icns")) {
			if (icns == null)
				icns = new ArrayList<IconItem>();
		} else if (tagName.equals("recomms")) {
			recommsAssets = new ArrayList<RecommendationItem>();
		} else if (tagName.equals("recomm")) {
			recommItem = new RecommendationItem();
		} else if (tagName.equals("icn")) {
			iconItem = new IconItem();
			iconItem.set_id(attributes.getValue("id"));
		}
	}

	/**
	 * tmpValue is the element's text. Names not listed here, including the container tags roles,
	 * icns and recomms, change nothing.
	 */
	public void processEndTag(String tagName, String tmpValue) {

		if (tagName.equals("last-name")) {
			this.lastName = tmpValue;
		} else if (tagName.equals("middle-name")) {
			this.middleName = tmpValue;
		} else if (tagName.equals("first-name")) {
			this.firstName = tmpValue;
		} else if (tagName.equals("birthday")) {
			this.birthday = tmpValue;
		} else if (tagName.equals("home-town")) {
			this.homeTown = tmpValue;
		} else if (tagName.equals("description")) {
			this.description = tmpValue;
		} else if (tagName.equals("gender")) {
			this.gender = tmpValue;
		} else if (tagName.equals("education")) {
			this.education = tmpValue;
		} else if (tagName.equals("height")) {
			this.height = tmpValue;
		} else if (tagName.equals("weight")) {
			this.weight = tmpValue;
		} else if (tagName.equals("blood-group")) {
			this.bloodGroup = tmpValue;
		} else if (tagName.equals("marriage-status")) {
			this.marriageStatus = tmpValue;
		} else if (tagName.equals("hobbies")) {
			this.hobbies = tmpValue;
		} else if (tagName.equals("personal-web-page")) {
			this.personalWebPage = tmpValue;
		} else if (tagName.equals("region")) {
			this.region = tmpValue;
		} else if (tagName.equals("debut")) {
			this.debut = tmpValue;
		} else if (tagName.equals("company")) {
			this.company = tmpValue;
		} else if (tagName.equals("join-company")) {
			this.joinCompany = tmpValue;
		} else if (tagName.equals("role")) {
			// A role tag needs an earlier roles start tag, since otherwise the list is null and
			// add throws.
			this.roles.add(tmpValue);
		} else if (tagName.equals("name")) {
			if (iconItem != null)
				iconItem.set_name(tmpValue);
		} else if (tagName.equals("url")) {
			if (iconItem != null)
				iconItem.set_url(tmpValue);
		} else if (tagName.equals("state")) {
			if (iconItem != null)
				iconItem.set_state(tmpValue);
		} else if (tagName.equals("icn")) {
			// For icn inside recomm with ass_id A, the icon goes onto that recommendation, while
			// an icn outside any recomm is appended to icns, which needs an earlier icns start. In
			// both cases iconItem is cleared so later name, url or state tags are not applied to
			// it.
			if (recommItem != null) {
				recommItem.setIcn(iconItem);
			} else {
				icns.add(iconItem);
			}
			iconItem = null;
		} else if (tagName.equals("recomm")) {
			recommsAssets.add(recommItem);
			recommItem = null;
		} else if (tagName.equals("ass_id")) {
			// ass_id and sc_id are only valid inside an open recomm, because recommItem is null
			// elsewhere.
			recommItem.setAssId(tmpValue);
		} else if (tagName.equals("sc_id")) {
			recommItem.setScId(tmpValue);
		}
	}
}
