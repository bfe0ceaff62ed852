package com.ralvebex.android.api;

import java.io.File;

/**
 * Request bodies. Each is serialized by Jackson under its field names (fields left null are left
 * out), except InsuranceCardParam, whose files go out as Base64 text (see ApiPaths).
 */
public class Params
{
    public static class SignInParam
    {
        public String email;
        public String password;
        public boolean rememberMe;
    }

    public static class SignUpParam
    {
        public String email;
        public String password;
        public boolean user_agreement;
        public boolean rememberMe;
    }

    public static class PasswordEditParam
    {
        public String current_password;
        public String new_password;
        public String email;
    }

    /**
     * Fields that are not set stay null and are not sent; insurance_card_id is set only after a
     * card photo upload.
     */
    public static class InsuranceSettingsParam
    {
        public String first_name;
        public String last_name;
        /** MM/dd/yyyy */
        public String birth_date;
        public String zip_code;
        public String gender;
        public String patient_relationship_code;
        public Integer insurance_card_id;
        public String bin;
        public String pcn;
        public String group_id;
        public String member_id;
        public String person_code;
    }

    public static class InsuranceCardParam
    {
        public File front;
        public File back;
    }

    public static class CouponSettingsParam
    {
        /** MM/dd/yyyy */
        public String birth_date;
        public String zip_code;
        public String gender;
    }

    public static class HelloParam
    {
        public String app_version;
        public String device_name;
        public String device_id;
        public String os_version;
        public String screen_resolution;
        public String hardware;
        public String token;
        public String referral;
    }
}
