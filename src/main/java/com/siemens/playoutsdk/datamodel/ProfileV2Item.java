package com.siemens.playoutsdk.datamodel;

import android.util.Log;

import com.siemens.components.tools.datamodel.XmlParseable;
import com.siemens.components.ui.helpers.StringJoiner;
import com.siemens.playoutsdk.MTag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.xml.sax.Attributes;

/**
 * Profile item
 * <p/>
 * Stores information about profile.
 */
public class ProfileV2Item implements Serializable, XmlParseable, MTag.IMTagGenerator {

    /** User group for normal/parent accounts */
    public static final String PARENT = "parent";
    /** User group for school child account */
    public static final String SCHOOL_CHILD = "school-child";
    /** User group for pre school child (junior) account */
    public static final String PRE_SCHOOL_CHILD = "pre-school-child";

    private static final long serialVersionUID = -8495133422718322424L;

    /**
     * Boxed value: passing null to setIsTemplate makes isTemplate throw a NullPointerException
     * when it unboxes.
     */
    Boolean template = false;
    private String reminderLeadTimeMins = "";
    private ArrayList<String> purposes;
    String ctr = "", cty = "", gen = "", sta = "", zip, street;

    /**
     * Userid/username
     */
    String uId = "";

    /**
     * subaccount username
     */
    String suId = "";

    /**
     * userpw
     */
    String uPw = "";

    /**
     * Email address
     */
    String emailAddres = "";

    /**
     * Firstname
     */
    String firstName = "";

    String middleName = "";
    String surname = "";
    String userDispName = "";

    /**
     * YYYY-MM-DD
     */
    String birthday = "";
    String msisdn = "";
    String tenantId = "";
    String accountPIN = "";
    ArrayList<SubAccount> subAccounts = new ArrayList<SubAccount>();

    /**
     * Account type
     */
    String accountType;

    /**
     * SubAccount to be the MainAccount
     */
    String mainAccount;

    /**
     * Information about the youth protection
     */
    YouthProtectionItem youthProtection;

    /**
     * Image url
     */
    String image;

    /**
     * Watching duration
     */
    String watchDuration;

    /**
     * Watching time frame beginning
     */
    String watchTimeFrameBegin;

    /**
     * Watching time frame end
     */
    String watchTimeFrameEnd;

    /**
     * Is subscribed to newsletter
     */
    boolean isNewsletter;

    /**
     * Newsletter provider id
     */
    String newsletterProviderId;

    /**
     * Social accounts list
     */
    ArrayList<SocialAccountItem> socialAccounts;

    /**
     * Params
     */
    ArrayList<ParamItem> params;

    /**
     * playlist validity duration
     */
    PlaylistValidityItem playlistValidity;

    /**
     * Web access modes
     */
    ArrayList<String> webAccessModes;

    /**
     * User groups
     */
    private ArrayList<String> userGroups;

    /**
     * Social network type
     */
    String socialNetworkType;
    String socialAccessToken;

    /**
     * Used for parsing
     */
    ParamItem tmpParam;

    /**
     * True only while the parser is inside notificationPrefs or includeByPurpose. It gates how
     * purpose and reminderLeadTimeMins elements are handled.
     */
    private boolean isNotifPrefsOn;

    /**
     * Flag returning true if this profile is a parent
     *
     * @return flag: true = parent, false = not parent
     */
    public boolean isParent() {
        return isUserGroup(PARENT);
    }

    /**
     * Flag returning true if this profile is a school child
     *
     * @return flag: true = school child, false = not school child
     */
    public boolean isSchoolChild() {
        return isUserGroup(SCHOOL_CHILD);
    }

    /**
     * Flag returning true if this profile is a pre-school child
     *
     * @return flag: true = pre-school child, false = not pre-school child
     */
    public boolean isPreSchoolChild() {
        return isUserGroup(PRE_SCHOOL_CHILD);
    }

    /**
     * Flag returning true if this profile has the specific user group
     *
     * @param group specific user group
     * @return flag: true = found, false = not found
     */
    public boolean isUserGroup(String group) {
        // Exact, case-sensitive match. A profile with no user-groups element (null list) belongs
        // to no group.
        boolean output = false;
        if (userGroups != null) {
            for (String gr : userGroups) {
                if (gr.equals(group)) {
                    output = true;
                    break;
                }
            }
        }
        return output;
    }

    /**
     * Get if is template or not
     * @return true if is template false otherwise
     */
    public boolean isTemplate() {
        return template;
    }

    /**
     * Set if user is template or not
     * @param isTemplate the value for template
     */
    public void setIsTemplate(Boolean isTemplate) {
        this.template = isTemplate;
    }

    /**
     * Get user id
     *
     * @return user id
     */
    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    /**
     * Get sub account user id
     *
     * @return sub account user id
     */
    public String getSuId() {
        return suId;
    }

    public void setSuId(String suId) {
        this.suId = suId;
    }

    /**
     * Get user password
     *
     * @return user password
     */
    public String getuPw() {
        return uPw;
    }

    public void setuPw(String uPw) {
        this.uPw = uPw;
    }

    /**
     * Get email address
     *
     * @return email address
     */
    public String getEmailAddres() {
        return emailAddres;
    }

    public void setEmailAddres(String emailAddres) {
        this.emailAddres = emailAddres;
    }

    /**
     * Get first name of user
     *
     * @return first name
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * Sets first name
     *
     * @param firstName
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Get surname of user
     *
     * @return surname
     */
    public String getSurname() {
        return surname;
    }

    /**
     * Sets surname
     *
     * @param surname
     */
    public void setSurname(String surname) {
        this.surname = surname;
    }

    /**
     * Set full name name of the user
     *
     * @param fullName full name of the user
     */
    public void setFullName(String fullName) {
        String cleanName;
        if (fullName != null) {
            cleanName = fullName.trim();
            int indexOfLastSpace = cleanName.lastIndexOf(" ");
            if (indexOfLastSpace >= 0) {
                setFirstName(cleanName.substring(0, indexOfLastSpace).trim());
                setSurname(cleanName.substring(indexOfLastSpace).trim());
            } else {
                setSurname(cleanName);
            }

        }
    }

    /**
     * Get user display name
     *
     * @return user display name
     */
    public String getUserDispName() {
        return userDispName;
    }

    public void setUserDispName(String userDispName) {
        this.userDispName = userDispName;
    }

    /**
     * Get birthday of user
     *
     * @return birthday
     */
    public String getBirthday() {
        return birthday;
    }

    /**
     * Sets birthday
     *
     * @param birthday
     */
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * Get gender of user
     *
     * @return gender
     */
    public String getGen() {
        return gen;
    }

    public void setGen(String gen) {
        this.gen = gen;
    }

    /**
     * Get country of user
     *
     * @return country
     */
    public String getCtr() {
        return ctr;
    }

    /**
     * Set country user
     *
     * @param ctr country user
     */
    public void setCtr(String ctr) {
        this.ctr = ctr;
    }

    /**
     * Get state of user
     *
     * @return state
     */
    public String getSta() {
        return sta;
    }

    /**
     * Set state of user
     *
     * @param sta state user
     */
    public void setSta(String sta) {
        this.sta = sta;
    }

    /**
     * Get city of user
     *
     * @return city
     */
    public String getCty() {
        return cty;
    }

    /**
     * Set city of user
     *
     * @param cty city of user
     */
    public void setCty(String cty) {
        this.cty = cty;
    }

    /**
     * Get MSISDN of user
     */
    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getTenantId() {
        return tenantId;
    }

    /**
     * Get middle name
     *
     * @return middle name
     */
    public String getMiddleName() {
        return middleName;
    }

    /**
     * Set middle name
     *
     * @param middleName
     */
    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    /**
     * Set tenant
     */
    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getAccountPIN() {
        return accountPIN;
    }

    /**
     * Set account PIN
     */
    public void setAccountPIN(String accountPIN) {
        this.accountPIN = accountPIN;
    }

    /**
     * @return the purposes
     */
    public ArrayList<String> getIncludeByPurposes() {
        return purposes;
    }

    /**
     * @param purposes the purposes to set
     */
    public void setIncludeByPurposes(ArrayList<String> purposes) {
        this.purposes = purposes;
    }

    /**
     * @return the reminderLeadTimeMins
     */
    public String getReminderLeadTimeMins() {
        return reminderLeadTimeMins;
    }

    /**
     * @param reminderLeadTimeMins the reminderLeadTimeMins to set
     */
    public void setReminderLeadTimeMins(String reminderLeadTimeMins) {
        this.reminderLeadTimeMins = reminderLeadTimeMins;
    }

    /**
     * Get sub accounts
     */
    public ArrayList<SubAccount> getSubAccounts() {
        return subAccounts;
    }

    /**
     * @return the street
     */
    public String getStreet() {
        return street;
    }

    /**
     * @param zip the zip to set
     */
    public void setZip(String zip) {
        this.zip = zip;
    }

    /**
     * @return the zip
     */
    public String getZip() {
        return zip;
    }

    /**
     * Get full name of the user.
     *
     * @return full name of the user
     */
    public String getFullName() {

        // Joins first, middle and surname with single spaces through StringJoiner; how empty parts
        // are treated depends on StringJoiner.append.
        StringJoiner sb = new StringJoiner();
        sb.append(" ", firstName);
        sb.append(" ", middleName);
        sb.append(" ", surname);
        return sb.toString();

    }

    /**
     * @return the youthProtection
     */
    public YouthProtectionItem getYouthProtection() {
        return youthProtection;
    }

    /**
     * @param youthProtection the youthProtection to set
     */
    public void setYouthProtection(YouthProtectionItem youthProtection) {
        this.youthProtection = youthProtection;
    }

    /**
     * Get image of the user.
     *
     * @return image
     */
    public String getImage() {
        return image;
    }


    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Get account type.
     *
     * @return account type
     */
    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    /**
     * Get main account ID.
     *
     * @return main account ID
     */
    public String getMainAccount() {
        return mainAccount;
    }

    public void setMainAccount(String mainAccount) {
        this.mainAccount = mainAccount;
    }

    /**
     * Get watch duration.
     *
     * @return watch duration
     */

    public String getWatchDuration() {
        return watchDuration;
    }

    public void setWatchDuration(String watchDuration) {
        this.watchDuration = watchDuration;
    }

    /**
     * Get watch time frame begin.
     *
     * @return watch time frame begin
     */
    public String getWatchTimeFrameBegin() {
        return watchTimeFrameBegin;
    }

    public void setWatchTimeFrameBegin(String watchTimeFrameBegin) {
        this.watchTimeFrameBegin = watchTimeFrameBegin;
    }

    /**
     * Get watch time frame end.
     *
     * @return watch time frame end
     */
    public String getWatchTimeFrameEnd() {
        return watchTimeFrameEnd;
    }

    public void setWatchTimeFrameEnd(String watchTimeFrameEnd) {
        this.watchTimeFrameEnd = watchTimeFrameEnd;
    }

    /**
     * Get if user is subscribed to newsletter or not
     *
     * @return is subscribed to newsletter
     */
    public boolean isNewsletter() {
        return isNewsletter;
    }

    /**
     * Set if user is subscribed to newsletter or not
     *
     * @param isNewsletter is subscribed to newsletter
     */
    public void setNewsletter(boolean isNewsletter) {
        this.isNewsletter = isNewsletter;
    }

    /**
     * Get the newsletter provider ID
     *
     * @return the newsletter provider ID
     */
    public String getNewsletterProviderId() {
        return newsletterProviderId;
    }

    /**
     * Set the newsletter provider ID
     *
     * @param newsletterProviderId the newsletter provider ID
     */
    public void setNewsletterProviderId(String newsletterProviderId) {
        this.newsletterProviderId = newsletterProviderId;
    }

    /**
     * Get user groups this user belongs to
     *
     * @return user groups this user belongs to
     * @see #isParent()
     * @see #isSchoolChild()
     * @see #isPreSchoolChild()
     */
    public ArrayList<String> getUserGroups() {
        return userGroups;
    }

    public void setUserGroups(ArrayList<String> userGroups) {
        this.userGroups = userGroups;
    }

    /**
     * Get the playlist validity duration for this user
     *
     * @return the playlist validity duration for this user
     */
    public PlaylistValidityItem getPlaylistValidity() {
        return playlistValidity;
    }

    public void setPlaylistValidity(PlaylistValidityItem playlistValidity) {
        this.playlistValidity = playlistValidity;
    }

    /**
     * @param accessToken the accessToken to set
     */
    public void setSocialAccessToken(String accessToken) {
        socialAccessToken = accessToken;
    }

    /**
     * @return the accessToken
     */
    public String getSocialAccessToken() {
        return socialAccessToken;
    }

    /**
     * @param socialNetworkType the socialNetworkType to set
     */
    public void setSocialNetworkType(String socialNetworkType) {
        this.socialNetworkType = socialNetworkType;
    }

    /**
     * @return the socialNetworkType
     */
    public String getSocialNetworkType() {
        return socialNetworkType;
    }

    public ProfileV2Item() {
    }

    // PARSING

    @Override
    public void processElementEnd(String elementName, StringBuilder charsData) {
        if (elementName.equals("u_id")) {
            uId = charsData.toString();
        } else if (elementName.equals("suid")) {
            suId = charsData.toString();
        } else if (elementName.equals("u_pw")) {
            uPw = charsData.toString();
        } else if (elementName.equals("email_address")) {
            emailAddres = charsData.toString();
        } else if (elementName.equals("firstname")) {
            firstName = charsData.toString();
        } else if (elementName.equals("surname")) {
            surname = charsData.toString();
        } else if (elementName.equals("user_disp_name")) {
            userDispName = charsData.toString();
        } else if (elementName.equals("birthday")) {
            birthday = charsData.toString();
        } else if (elementName.equals("gen")) {
            gen = charsData.toString();
        } else if (elementName.equals("ctr")) {
            ctr = charsData.toString();
        } else if (elementName.equals("sta")) {
            sta = charsData.toString();
        } else if (elementName.equals("cty")) {
            cty = charsData.toString();
        } else if (elementName.equals("zip")) {
            zip = charsData.toString();
        } else if (elementName.equals("street")) {
            street = charsData.toString();
        } else if (elementName.equals("msisdn")) {
            msisdn = charsData.toString();
        } else if (elementName.equals("accountPIN")) {
            accountPIN = charsData.toString();
        } else if (elementName.equals("tenantID")) {
            tenantId = charsData.toString();
        } else if (elementName.equals("purpose") && isNotifPrefsOn) {
            // The purposes list is created only when includeByPurpose starts, so this add relies
            // on that start tag having been seen first.
            getIncludeByPurposes().add(charsData.toString());
        } else if (elementName.equals("reminderLeadTimeMins") && isNotifPrefsOn) {
            setReminderLeadTimeMins(charsData.toString());
        } else {

            // The end of notificationPrefs is checked here, after the purpose and
            // reminderLeadTimeMins branches, so the flag turns off only once the whole block has
            // closed. A "purpose" or "reminderLeadTimeMins" outside that block falls through to
            // this branch and is ignored.
            if (elementName.equals("notificationPrefs")) {
                isNotifPrefsOn = false;
            }
            if (elementName.equals("image")) {
                image = charsData.toString();
            } else if (elementName.equals("account-type")) {
                accountType = charsData.toString();
            } else if (elementName.equals("main-account")) {
                mainAccount = charsData.toString();
            } else if (elementName.equals("watch-duration")) {
                watchDuration = charsData.toString();
            } else if (elementName.equals("begin")) {
                watchTimeFrameBegin = charsData.toString();
            } else if (elementName.equals("end")) {
                watchTimeFrameEnd = charsData.toString();
            } else {
                // Boolean.parseBoolean yields true only for "true" in any letter case; any other
                // text, including empty, gives false. The following check is a separate if, so a
                // newsletter element also runs through the branches below without matching them.
                if (elementName.equals("newsletter")) {
                    isNewsletter = Boolean.parseBoolean(charsData.toString());
                }
                if (elementName.equals("newsletter-provider-id")) {
                    newsletterProviderId = charsData.toString();
                } else {
                    // The param element's end arrives here after its ParamItem has parsed its
                    // children. The item is added only when a params list exists, and tmpParam is
                    // then cleared so that the next param starts fresh.
                    if (elementName.equals("param")) {
                        if (params != null) {
                            params.add(tmpParam);
                            tmpParam = null;
                        }
                    }
                    // webAccessModes and userGroups are created only when their wrapper elements
                    // start, so a web-access or user-group element outside its wrapper reaches add
                    // on a null list.
                    if (elementName.equals("web-access")) {
                        webAccessModes.add(charsData.toString());
                    } else if (elementName.equals("user-group")) {
                        String userGroupStr = charsData.toString();
                        // Groups listed in IgnoredUserGroups are logged and left out, so
                        // isUserGroup and getUserGroups never report them for parsed data. The
                        // match is case-insensitive; for example "CHARGINGTEST" is skipped as
                        // well.
                        if (IgnoredUserGroups.contains(userGroupStr)) {
                            Log.w(ProfileV2Item.class.toString(), " ..ignoring the user group: " + userGroupStr);
                        } else {
                            userGroups.add(charsData.toString());
                        }
                    }
                }
            }

        }

    }

    /**
     * SAX-style dispatch: the returned object receives the children of this element. Returning
     * this keeps parsing at the profile level, a new child item takes over a nested block, and
     * null means the element is not handled here. A tag listed in the first condition must also
     * have a branch in processElementEnd, or its text is dropped.
     */
    @Override
    public XmlParseable processElementStart(String elementName, Attributes attributes) {
        XmlParseable parseable = this;
        if (elementName.equals("u_id") || elementName.equals("suid") || elementName.equals("u_pw")
                || elementName.equals("email_address") || elementName.equals("firstname")
                || elementName.equals("surname") || elementName.equals("user_disp_name")
                || elementName.equals("birthday") || elementName.equals("gen") || elementName.equals("ctr")
                || elementName.equals("sta") || elementName.equals("cty") || elementName.equals("zip")
                || elementName.equals("street") || elementName.equals("msisdn") || elementName.equals("accountPIN")
                || elementName.equals("tenantID") || elementName.equals("image") || elementName.equals("account-type")
                || elementName.equals("main-account") || elementName.equals("watch-duration")
                || elementName.equals("begin") || elementName.equals("end") || elementName.equals("newsletter")
                || elementName.equals("newsletter-provider-id") || elementName.equals("web-access")) {
        } else if (elementName.equals("notificationPrefs")) {
            isNotifPrefsOn = true;
        } else if (elementName.equals("includeByPurpose")) {
            isNotifPrefsOn = true;
            // Set the arraylist to later collect the actual includeByPurpose value
            setIncludeByPurposes(new ArrayList<String>());
        } else if (elementName.equals("purpose") && isNotifPrefsOn) {
            // Do nothing.
        } else if (elementName.equals("reminderLeadTimeMins") && isNotifPrefsOn) {
            // Do nothing.
        } else if (elementName.equals("sub-accounts")) {
        } else if (elementName.equals("sub-account")) {
            // Each sub-account is added to the list before its own fields are parsed, so the list
            // keeps document order and also holds entries whose elements were empty.
            SubAccount tmpSubAccount = new SubAccount();
            subAccounts.add(tmpSubAccount);
            parseable = tmpSubAccount;
        } else if (elementName.equals("youthProtection")) {
            youthProtection = new YouthProtectionItem();
            parseable = youthProtection;
        } else if (elementName.equals("social_accounts")) {
            // A social_accounts element replaces any earlier list. A social_account outside it
            // reaches add on a null list.
            socialAccounts = new ArrayList<SocialAccountItem>();
        } else if (elementName.equals("social_account")) {
            SocialAccountItem tmpSocialAccount = new SocialAccountItem();
            socialAccounts.add(tmpSocialAccount);
            parseable = tmpSocialAccount;
        } else if (elementName.equals("params")) {
            params = new ArrayList<ParamItem>();
        } else if (elementName.equals("param")) {
            tmpParam = new ParamItem();
            parseable = tmpParam;
        } else if (elementName.equals("playlist-validity")) {
            playlistValidity = new PlaylistValidityItem();
            parseable = playlistValidity;
        } else if (elementName.equals("web-access-mode")) {
            webAccessModes = new ArrayList<String>();
        } else if (elementName.equals("user-groups")) {
            userGroups = new ArrayList<String>();
        } else {
            parseable = null;
        }
        return parseable;
    }

    /**
     * Returns test profile.
     *
     * @return test profile
     */
    public static ProfileV2Item getTestProfileV2() {
        // Builds a fixed sample profile for testing. The youth protection item it creates is never
        // attached to the profile, so getYouthProtection stays null.
        ProfileV2Item testProfile = new ProfileV2Item();
        testProfile.firstName = "Jack";
        testProfile.surname = "Black";
        testProfile.userDispName = "DispName Black";
        testProfile.middleName = "Doe";
        testProfile.birthday = "1987-03-28";
        testProfile.emailAddres = "test.user@mail.example";
        testProfile.gen = "m";
        testProfile.ctr = "Country X";
        testProfile.sta = "State X";
        testProfile.cty = "New City";
        testProfile.msisdn = "+4412345678";
        testProfile.tenantId = "tid00000000001111";
        testProfile.setReminderLeadTimeMins("5 mins before");
        ArrayList<String> purposes = new ArrayList<String>();
        purposes.add("Active");
        testProfile.setIncludeByPurposes(purposes);
        YouthProtectionItem tmpYouth = new YouthProtectionItem();
        YouthProtectionItem.SuperRTLRating rating = new YouthProtectionItem.SuperRTLRating();
        rating.setAllowedFrom("1");
        rating.setAllowedTo("5");
        tmpYouth.setSrtlRating(rating);

        testProfile.image = "https://s.ytimg.com/yts/img/pixel-vfl3z5WfW.gif";
        testProfile.accountType = "main-account";
        testProfile.mainAccount = "mainAccount?!";
        testProfile.watchDuration = "3600";
        testProfile.watchTimeFrameBegin = "13:00";
        testProfile.watchTimeFrameEnd = "14:40";
        testProfile.isNewsletter = false;
        testProfile.newsletterProviderId = "";
        return testProfile;
    }

    // GENERATING

    @Override
    public MTag generateMTag() {

        // Most fields are written whenever they are non-null, so the empty-string defaults still
        // produce empty tags. firstname, watch-duration and reminderLeadTimeMins are written only
        // when non-empty.
        MTag rootTag = new MTag("profile_v2", new ArrayList<MTag>());
        MTag subTag;

        // PROFILE INFO
        if (uId != null) {
            subTag = new MTag("u_id", uId);
            rootTag.mCol.add(subTag);
        }
        if (uPw != null) {
            subTag = new MTag("u_pw", uPw);
            rootTag.mCol.add(subTag);
        }
        if (emailAddres != null) {
            subTag = new MTag("email_address", emailAddres);
            rootTag.mCol.add(subTag);
        }

        if (firstName != null && !firstName.equals("")) {
            subTag = new MTag("firstname", firstName);
            rootTag.mCol.add(subTag);
        }

        if (middleName != null) {
            // This writes "middleName" and the tenant field writes "TenantId", while the parser
            // reads other names for those fields. A profile generated here and parsed back loses
            // both values.
            subTag = new MTag("middleName", middleName);
            rootTag.mCol.add(subTag);
        }

        if (surname != null) {
            subTag = new MTag("surname", surname);
            rootTag.mCol.add(subTag);
        }

        if (userDispName != null) {
            subTag = new MTag("user_disp_name", userDispName);
            rootTag.mCol.add(subTag);
        }

        if (birthday != null) {
            subTag = new MTag("birthday", birthday);
            rootTag.mCol.add(subTag);
        }

        if (gen != null) {
            subTag = new MTag("gen", gen);
            rootTag.mCol.add(subTag);
        }

        if (ctr != null) {
            subTag = new MTag("ctr", ctr);
            rootTag.mCol.add(subTag);
        }

        if (sta != null) {
            subTag = new MTag("sta", sta);
            rootTag.mCol.add(subTag);
        }

        if (cty != null) {
            subTag = new MTag("cty", cty);
            rootTag.mCol.add(subTag);
        }

        if (msisdn != null) {
            subTag = new MTag("msisdn", msisdn);
            rootTag.mCol.add(subTag);
        }

        if (tenantId != null) {
            subTag = new MTag("TenantId", tenantId);
            rootTag.mCol.add(subTag);
        }

        if (zip != null) {
            subTag = new MTag("zip", zip);
            rootTag.mCol.add(subTag);
        }

        if (street != null) {
            subTag = new MTag("street", street);
            rootTag.mCol.add(subTag);
        }

        if (accountPIN != null) {
            subTag = new MTag("accountPIN", accountPIN);
            rootTag.mCol.add(subTag);
        }

        if (image != null) {
            subTag = new MTag("image", image);
            rootTag.mCol.add(subTag);
        }
        if (accountType != null) {
            subTag = new MTag("account-type", accountType);
            rootTag.mCol.add(subTag);
        }

        if (mainAccount != null) {
            subTag = new MTag("main-account", mainAccount);
            rootTag.mCol.add(subTag);
        }

        if (watchDuration != null && !watchDuration.equals("")) {
            subTag = new MTag("watch-duration", watchDuration);
            rootTag.mCol.add(subTag);
        }

        // The time frame is written only when both ends are set, and only as a pair inside
        // watch-time-frame.
        if (watchTimeFrameBegin != null && watchTimeFrameEnd != null) {
            MTag watchSubTag = new MTag("watch-time-frame", new ArrayList<MTag>());
            subTag = new MTag("begin", watchTimeFrameBegin);
            watchSubTag.mCol.add(subTag);
            subTag = new MTag("end", watchTimeFrameEnd);
            watchSubTag.mCol.add(subTag);
            rootTag.mCol.add(watchSubTag);
        }

        // SUBACCOUNTS
        if (subAccounts != null) {
            subTag = new MTag("sub-accounts", new ArrayList<MTag>());
            for (SubAccount subAccount : subAccounts) {
                MTag subAccTag = subAccount.generateMTag();
                subTag.mCol.add(subAccTag);
            }
            rootTag.mCol.add(subTag);
        }

        // YOUTH PROTECTION
        if (youthProtection != null) {
            subTag = youthProtection.generateMTag();
            rootTag.mCol.add(subTag);
        }

        // SOCIAL ACCOUNTS
        if (socialAccounts != null) {
            subTag = new MTag("social_accounts", new ArrayList<MTag>());
            for (SocialAccountItem socialAccount : socialAccounts) {
                MTag socialSubTag = socialAccount.generateMTag();
                subTag.mCol.add(socialSubTag);
            }
            rootTag.mCol.add(subTag);
        }

        // PARAMS
        if (params != null) {
            subTag = new MTag("params", new ArrayList<MTag>());
            for (ParamItem param : params) {
                MTag tmpParam = param.generateMTag();
                subTag.mCol.add(tmpParam);
            }
            rootTag.mCol.add(subTag);
        }

        // PLAYLIST VALIDITY
        if (playlistValidity != null) {
            subTag = playlistValidity.generateMTag();
            rootTag.mCol.add(subTag);
        }

        // WEB ACCESS MODE
        if (webAccessModes != null) {
            subTag = new MTag("web-access-mode", new ArrayList<MTag>());
            for (String access : webAccessModes) {
                MTag webSubTag = new MTag("web-access", access);
                subTag.mCol.add(webSubTag);
            }
            rootTag.mCol.add(subTag);
        }

        // NOTIFICATION PREFERENCES
        if (reminderLeadTimeMins != null || purposes != null) {
            subTag = new MTag("notificationPrefs", new ArrayList<MTag>());

            if (purposes != null) {
                MTag subTag2 = new MTag("includeByPurpose", new ArrayList<MTag>());
                for (String purpose : purposes) {
                    if (purpose != null && !purpose.equals("")) {
                        MTag subTag3 = new MTag("purpose", purpose);
                        subTag2.mCol.add(subTag3);
                    }
                }
                subTag.mCol.add(subTag2);
            }

            if (reminderLeadTimeMins != null && !reminderLeadTimeMins.equals("")) {
                MTag subTag2;
                subTag2 = new MTag("reminderLeadTimeMins", reminderLeadTimeMins);
                subTag.mCol.add(subTag2);
            }

            rootTag.mCol.add(subTag);

        }

        // USER GROUPS
        if (userGroups != null) {
            subTag = new MTag("user-groups", new ArrayList<MTag>());
            // Groups are written back as stored. Ignored groups were already dropped while
            // parsing, so they do not appear here.
            for (String userGroup : userGroups) {
                MTag groupSubTag = new MTag("user-group", userGroup);
                subTag.mCol.add(groupSubTag);
            }
            rootTag.mCol.add(subTag);
        }

        return rootTag;
    }

    /**
     * Returns sub account with specific suid
     *
     * @param suId
     * @return sub account with specific suid
     */
    public SubAccount getSubAccount(String suId) {
        // Returns the first sub-account whose suid equals the argument, or null if none matches.
        SubAccount outputAcc = null;
        if (subAccounts != null) {
            for (SubAccount account : subAccounts) {
                // A sub-account whose getSuid returns null ends the search with a
                // NullPointerException.
                if (account.getSuid().equals(suId)) {
                    outputAcc = account;
                    break;
                }
            }
        }
        return outputAcc;
    }

    /**
     * Returns sub account with specific Name
     *
     * @param name
     * @return sub account specific Name
     */

    public SubAccount getSubAccountByName(String name) {
        SubAccount outputAcc = null;
        if (subAccounts != null) {
            for (SubAccount account : subAccounts) {
                // A sub-account whose getDisplayName returns null ends the search with a
                // NullPointerException; matching is exact and case-sensitive.
                if (account.getDisplayName().equals(name)) {
                    outputAcc = account;
                    break;
                }
            }
        }

        return outputAcc;
    }

    /**
     * Contains ignored user groups for this profile
     *
     */
    public enum IgnoredUserGroups {

        /**
         * User group name <i>&quot;chargingTest&quot;</i>,
         * <br>
         * <i>charging test</i>
         */
        CHARGING_TEST("chargingTest");

        private String userGroupName;

        /**
         * Enum constructor
         *
         * @param userGroupName
         */
        IgnoredUserGroups(String userGroupName) {
            this.userGroupName = userGroupName;
        }

        /**
         * Flag returning true if this enum list contains the specified user
         * group
         *
         * @param userGroupName
         *            user group name to test
         * @return flag: true = this enum list contains the specified user
         *         group, false = otherwise
         */
        public static boolean contains(String userGroupName) {
            // Scans every constant, comparing names while ignoring case. A null argument gives
            // false, because equalsIgnoreCase returns false for null.
            boolean output = false;
            for (IgnoredUserGroups group : IgnoredUserGroups.values()) {

                if (group.userGroupName.equalsIgnoreCase(userGroupName)) {
                    output = true;
                    break;
                }
            }
            return output;
        }
    }

}
