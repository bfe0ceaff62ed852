/*
 * Defines Jackson-bound models for the service's JSON responses, with snake_case public fields
 * named after the JSON keys and @JsonProperty wherever a Java name differs. Most responses extend
 * GenericResult for the shared status, id, feedback and wait fields, and subclasses add one of
 * several error shapes. Drug, condition and pharmacy rows implement SearchableResult, so one list
 * can show any of them through the same display hooks. Pharmacy pricing is read through
 * FindPharmaciesResult, whose deserializer produces either a PharmaciesResult list or a single
 * AlertResult price. DrugPharmacyResult and AlertResult both expose prices through the
 * PricingResult interface.
 */
package com.ralvebex.android.api;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.android.gms.maps.model.LatLng;
import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.interfaces.SearchableResult;
import com.ralvebex.android.utils.FormattingUtils;
import com.ralvebex.android.widgets.CustomTypefaceSpan;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Results classes are used to map service call responses
public class Results {
        public final int SEARCH_RESULT_MEDICATION = 0;
        public final int SEARCH_RESULT_PHARMACY = 1;

                /**
                 * Root type for every response model; implementing Serializable lets any result be
                 * Java-serialized along with its nested models.
                 */
                public static abstract class Result implements Serializable{}
        /**
         * Shared envelope fields inherited by every GenericResult subclass; wait is parsed as a
         * double, so fractional values keep their precision.
         */
        public static class GenericResult extends Result implements Serializable{
			    public String status;
			    public String id;
				public String feedback;
				public double wait;
			}
                /**
                 * Error shape where errors is a flat list of messages.
                 */
                public static class GenericResultWithErrorsList extends GenericResult {
				public List<String> errors;
			}
		/**
		 * Error shape where each key maps to a list of messages, so one key can carry several
		 * messages.
		 */
		public static class GenericResultWithErrorsListMap extends GenericResult implements Serializable {
				public Map<String, List<String>> errors;
		}
		/**
		 * Error shape where each key maps to a single message string.
		 */
		public static class GenericResultWithErrorsMap extends GenericResult {
				public Map<String, String> errors;
		}
		/**
		 * Extends the list-map error shape with a header, a longer message and two separate string
		 * maps for detailed and general errors.
		 */
		public static class GenericResultWithExtendedErrors extends GenericResultWithErrorsListMap {
				public String extended_error_message;
				public String header;
				public Map<String, String> detailed_errors;
				public Map<String, String> general_errors;
		}
            /**
             * Options for configuring one drug: versions, dosages, forms and quantities are
             * value/name pairs, defaults is the preselected configuration and drug is the drug
             * itself.
             */
            public static class DrugDetailsResult extends GenericResult implements Serializable{
			    public List<DrugVersionResult> versions;
			    public List<ValueNameResult> dosages;
			    public List<ValueNameResult> form;
			    public List<ValueNameResult> quantities;

				/**
				 * May be absent from the response, so callers must null-check before listing
				 * days-supply choices.
				 */
				@Nullable
				public List<ValueNameResult> days_supply;
			        public DrugDefaultsResult defaults;
			    public DrugResult drug;
			}
                /**
                 * One selectable version of a drug, with its own drug_id and a type label.
                 */
                public static class DrugVersionResult implements Serializable{
			    public String type;
			    public String drug_id;
			    public String name;
			}
                /**
                 * Pairs a value with a display name for the option lists in DrugDetailsResult.
                 */
                public static class ValueNameResult implements Serializable{
			    public String value;
			    public String name;
			}
            /**
             * Drug row for SearchableResult lists: it never shows a pin, chevron, highlight, price
             * or map position, but does show the favorite button. The row shows drug_name,
             * identifies itself by drug_id and is favorited by original_drug_id.
             */
            public static class DrugResult implements SearchableResult, Serializable{
	        @Nullable
	        public String original_drug_id;
			    @Nullable
			    public String name;
			    @Nullable
			    public String logo_url;
			    @Nullable
			    public String drug_name;
			    @Nullable
			    public String drug_id;
				@Nullable
			    public String alert;
	        @Nullable
	        public String alert_details;
	        @Nullable
	        public String alert_header;
				@Nullable
				public String generic_name;
	        @Nullable
			    public String generic_for;
				@Nullable
	      public ArrayList<String> generics;
	      public boolean is_favorited;
	      public boolean has_notifications_enabled;

				/**
				 * Package-private and bound to the JSON key "type"; nothing here reads it except
				 * getIsBrandDrug.
				 */
				@JsonProperty("type")
	        String drugType;

	        /**
	         * Exact, case-sensitive match on "Brand", so a null type or "brand" in lowercase
	         * counts as not brand.
	         */
	        public boolean getIsBrandDrug() {
	            return "Brand".equals(drugType);
	        }


	        // implementation of SearchableResult
	        public boolean shouldShowPin(){ return false; }
	        public boolean shouldShowChevron(){ return false; }
	        public boolean shouldShowHighlight(){ return false; }
	        public LatLng getLatLng(){ return null; }
	        public LocationResult getLocationResult(){ return null; }
	        public String getPrice(Context context){ return null; }
	        public boolean shouldShowFavoriteButton(){ return true; }
	        public String getPriceDetailColor(){ return null; }
	        public String getPriceDetailText(){ return null; }
					public String getPrimaryString(Resources resources){ return drug_name; }
	        public String getItemAnalyticsName(){ return drug_name; }
	        public String getId(){ return drug_id; }
	        /**
	         * Favoriting uses original_drug_id, not drug_id, so the two ids can differ and this
	         * one may be null.
	         */
	        public String getIdForFavoriting(){ return original_drug_id; }
	        /**
	         * Brand drugs get the generic template filled with generic_name; other drugs get the
	         * "generic for" template when generic_for is set, and otherwise the plain generic
	         * label. For example, a non-brand drug with generic_for "Lipitor" gets the template
	         * filled with "Lipitor".
	         */
	        public String getSecondaryString(Resources resources){
	            if (this.getIsBrandDrug()) 
	                return resources.getString(R.string.template_label_generic, generic_name);
	            if (generic_for != null)
	            	return resources.getString(R.string.template_label_generic_for, generic_for);
	            else	
	                return resources.getString(R.string.label_generic);
	        }
				public boolean isFavorited() { return is_favorited; }
				public boolean shouldShowFavoriteImage() { return false; }
			}
                /**
                 * Default drug configuration: quantity is a double, so fractional amounts survive.
                 * The singular and plural dispensed-unit strings are both kept so the caller can
                 * pick one by quantity.
                 */
                public static class DrugDefaultsResult extends GenericResult {
			    public double quantity_multiplier;
			    public int days_supply;
			    public String dosage;
			    public String form;
			    public String dispensed_unit;
			    public String dispensed_unit_plural;
			    public double quantity;

			}
                /**
                 * Profile fields sent as strings exactly as the service formats them.
                 */
                public static class CouponSettingsResult extends GenericResult {
			    public String birth_date;
			    public String gender;
			    public String zip_code;

			}
			/**
			 * Search response holding both matching drugs and matching conditions, so one query
			 * can fill a mixed result list.
			 */
			public static class DrugsResult extends GenericResult {
						public  List<DrugResult> drugs;
						public ArrayList<ConditionResult> conditions;
			}
                /**
                 * One condition with its description and the drugs used for it; the static helpers
                 * and getDrugsSortedBy turn a DrugSortType into a label and an ordering of drugs.
                 */
                public static class ConditionDetailsResult extends GenericResult implements Serializable {

			    public String condition_name;
			    public String condition_description;
			    public ArrayList<ConditionDrugResult> drugs;

					/**
					 * Only a source-retention marker; nothing at runtime restricts the annotated
					 * int to the three constants below.
					 */
					@Retention(RetentionPolicy.SOURCE)
					public @interface DrugSortType {}
					public static final int DRUG_SORT_TYPE_POPULARITY = 0;
					public static final int DRUG_SORT_TYPE_PRICE = 1;
					public static final int DRUG_SORT_TYPE_NAME = 2;

					@NonNull
	      	public static Spannable getDisplayFullSortStringForSortType(@DrugSortType int sortType, Context context) {
						// The label is upper-cased before formatting so that the indexOf search
						// below matches it inside the upper-cased full string.
						String sortStringOrganic = context.getString(ConditionDetailsResult.getDisplayResourceIdForSortType(sortType)).toUpperCase();
	        	String sortString = String.format(context.getString(R.string.label_condition_sort_by_format),sortStringOrganic).toUpperCase();
	        	Spannable sortStringFullOrganic = new SpannableString(sortString);

	        	// indexOf finds the first occurrence, so a label that also appears earlier in the
	        	// format text would have that earlier copy styled; -1 means no span is set.
	        	int sortLabelLocation = sortString.indexOf(sortStringOrganic);
	        	if(sortLabelLocation > -1 && sortLabelLocation + sortStringOrganic.length() <= sortString.length())
							sortStringFullOrganic.setSpan(new CustomTypefaceSpan("OpenSans", RalveBexApplication.OPEN_SANS_SEMIBOLD), sortLabelLocation, sortLabelLocation + sortStringOrganic.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

	        	return sortStringFullOrganic;
					}

					/**
					 * Maps a sort type to its label resource; any other value returns 0, which
					 * getString cannot resolve as a resource.
					 */
					public static int getDisplayResourceIdForSortType(@DrugSortType int sortType){
						int result = 0;
						switch(sortType){
							case DRUG_SORT_TYPE_POPULARITY:
								result = R.string.label_condition_sort_by_popularity;
								break;
							case DRUG_SORT_TYPE_PRICE:
								result = R.string.label_condition_sort_by_price;
								break;
							case DRUG_SORT_TYPE_NAME:
								result = R.string.label_condition_sort_by_name;
								break;
						}

						return result;
					}

					@NonNull
					public ArrayList<ConditionDrugResult> getDrugsSortedBy(@DrugSortType int sortType){
						ArrayList<ConditionDrugResult> result;
						if(drugs == null){
							result = new ArrayList<>();
						}else {
							switch (sortType){
								case DRUG_SORT_TYPE_POPULARITY:
									Collections.sort(drugs, new Comparator<ConditionDrugResult>() {
										@Override
										public int compare(ConditionDrugResult lhs, ConditionDrugResult rhs) {
											// Descending order: rhs is compared against lhs, so
											// scores 5, 9, 2 come out as 9, 5, 2.
											return Integer.valueOf(rhs.popularity_score).compareTo(lhs.popularity_score);
										}
									});
									result = drugs;
									break;
								case DRUG_SORT_TYPE_PRICE:
									Collections.sort(drugs, new Comparator<ConditionDrugResult>() {
										@Override
										public int compare(ConditionDrugResult lhs, ConditionDrugResult rhs) {
											// Null prices go last; the others are parsed by
											// FormattingUtils.dollarToFloat and sorted ascending,
											// so "$4.00", null, "$2.50" becomes "$2.50", "$4.00",
											// null.
											if(lhs.price == null)
												return rhs.price == null ? 0 : 1;
											else if(rhs.price == null)
												return -1;
											else
												return Float.compare(FormattingUtils.dollarToFloat(lhs.price), FormattingUtils.dollarToFloat(rhs.price));
										}
									});
									result = drugs;
									break;
								case DRUG_SORT_TYPE_NAME:
									Collections.sort(drugs, new Comparator<ConditionDrugResult>() {
										@Override
										public int compare(ConditionDrugResult lhs, ConditionDrugResult rhs) {
											// Null names go last; String.compareTo is
											// case-sensitive, so uppercase initials sort before
											// lowercase ones, for example "Zyrtec" before "advil".
											if(lhs.drug_name == null)
												return rhs.drug_name == null ? 0 : 1;
											else if(rhs.drug_name == null)
												return -1;
											else
												return lhs.drug_name.compareTo(rhs.drug_name);
										}
									});
									result = drugs;
									break;
								default:
									result = new ArrayList<>();
							}
						}
						return result;
					}
			}
                /**
                 * Condition row for SearchableResult lists: it is the only one of the three row
                 * types here that is highlighted, it is never shown as favorited, and its
                 * secondary line shows the drug count.
                 */
                public static class ConditionResult implements SearchableResult, Serializable{
			    public int drug_count;
			    public String condition_name;
			    public String condition_id;

          // implementation of SearchableResult
					public boolean shouldShowPin(){ return false; }
	        public boolean shouldShowChevron(){ return false; }
	        public boolean shouldShowHighlight(){ return true; }
	        public LatLng getLatLng(){ return null; }
	        public LocationResult getLocationResult(){ return null; }
	        public String getPrice(Context context){ return null; }
	        public boolean shouldShowFavoriteImage(){ return false; }
	        public boolean shouldShowFavoriteButton(){ return true; }
					public String getPrimaryString(Resources resources){ return condition_name; }
          public String getItemAnalyticsName(){ return condition_name; }
	        public String getId(){ return condition_id; }
	        public String getIdForFavoriting(){ return condition_id; }
	        public boolean getIsBrandDrug(){ return false; }
	        public String getSecondaryString(Resources resources){
	            // Fills the count format with drug_count using the default locale, for example 12
	            // medications.
	            return String.format(resources.getString(R.string.label_condition_med_count_format), drug_count);
	        }
					public boolean isFavorited() { return false; }
				}
                /**
                 * A drug within a condition listing, adding the popularity and price text used by
                 * getDrugsSortedBy. is_favorite is a separate field from the inherited
                 * is_favorited.
                 */
                public static class ConditionDrugResult extends DrugResult implements Serializable{
			    public int popularity_score;
			    public String price;
			    public boolean is_favorite;
			}
                public static class NotificationResult extends GenericResult implements Serializable{
			    public boolean is_read;
			    public String body;
			    public String subject;
			    public String type;
			    public String date;
			    public String age;
			    public long notification_id;
			}
                /**
                 * Insurance pricing and card details, kept as strings exactly as the service
                 * formats them.
                 */
                public static class PricingInsurance implements Serializable{
					// price results
					public String discount_price;
	        public String retail_unified_price;
	        public String discount_unified_price;
	        // price data
	        public String savings;
	        public String retail_coupon_savings;
	        public String discount_coupon_savings;
	        // card/insurance details
	        public String bin;
	        public String pcn;
	        public String group_id;
	        public String deductible;
	        public String deductible_disposition;
	        public String copay;
					@Nullable
					public String logo;
	        public String first_name;
	        public String last_name;
	        public String member_id;
	        public String deductible_alert;
	        // price results
	        public String alert_header;
	        public String alert_details;
	        public String alert;
	        public String overpay_alert;

					/**
					 * Each pricing type returns a fixed overpay color: green for insurance, toxic
					 * for discount and black 50 for retail.
					 */
					@ColorRes
					public int getOverpayColor(){
						return R.color.green;
					}
				}
                public static class PricingDiscount implements Serializable{
			    public String price;
			    public String savings;
					@Nullable
			    public String discount_card;
					@Nullable
					public String logo;
					public String bin;
			    public String pcn;
			    public String group_id;
			    public String member_id;
					@Nullable
					public String overpay_alert;
					/**
					 * The discount_card value that marks the discount as an RxChoice card.
					 */
					private static final String rxchoice = "rxchoice";
					@ColorRes
					public int getOverpayColor(){
						return R.color.toxic;
					}
					/**
					 * Case-sensitive match on discount_card; a null card gives false, and the
					 * boxed result here is never null.
					 */
					public Boolean isRxChoiceCard(){
						return rxchoice.equals(discount_card);
					}
				}
                public static class PricingRetail implements Serializable {
			    public String header;
			    public String description;
			    public String chain_name;
					@Nullable
					public String overpay_alert;

					@ColorRes
					public int getOverpayColor(){
						return R.color.styleguide_ralvebex_black_50;
					}
				}
                /**
                 * Coupon terms with eligibility flags for insured and cash-pay patients and an
                 * activation state.
                 */
                public static class PricingCoupon implements Serializable {
					public String coupon;
					public String bin;
					public String pcn;
					public String group_id;
					public String member_id;
					public String coupon_id;
					public String expiration_date;
					public boolean is_valid_for_insured_patients;
					public boolean is_valid_for_cash_pay_patients;
					public String value;
					public String rounded_savings;
					public String savings;
					public String coupon_activation_disclaimer;
					public String coupon_activation_disclaimer_link;
					public boolean is_activated;
				}
                    /**
                     * Jackson builds this abstract type through FindPharmaciesResultDeserializer.
                     * The concrete subclasses reset the deserializer to None so Jackson binds them
                     * field by field instead of inheriting the parent's custom one.
                     */
                    @JsonDeserialize(using = FindPharmaciesResultDeserializer.class)
                    public static abstract class FindPharmaciesResult extends GenericResultWithErrorsListMap {

												public abstract BoundsResult getBounds();

												public abstract ArrayList<DrugPharmacyResult> getPharmacies();

												public abstract void setPharmacies(ArrayList<DrugPharmacyResult> pharmacies);
					}
						/**
						 * Common read access to pricing for a single AlertResult and for each
						 * DrugPharmacyResult; getPriceFloat must never return null.
						 */
						public static interface PricingResult {
									public @Nullable
									PricingInsurance getInsurance();

									public @Nullable
									PricingRetail getRetail();

									public @Nullable
									PricingCoupon getCoupon();

									public @Nullable
									PricingDiscount getDiscount();

									public @NonNull
									Float getPriceFloat();

									public @Nullable
									OtherSavingsOptions getOtherSavingsOptions();

									public @Nullable
									String getAlertHeader();

									public @Nullable
									String getRetailPrice();

									public @Nullable
									String getSavingsAmount();

									public @Nullable
									String getChainName();
					}
                /**
                 * The list form of the pharmacy search, with map bounds; both fields may be null
                 * when the response omits them.
                 */
                @JsonDeserialize(using = JsonDeserializer.None.class)
                public static class PharmaciesResult extends FindPharmaciesResult {
			    private @Nullable ArrayList<DrugPharmacyResult> pharmacies;
			    private @Nullable BoundsResult bounds;
					public String graph_type;
					public String insurance_status;

			    public @Nullable BoundsResult getBounds() {
			        return bounds;
			    }
			    public @Nullable ArrayList<DrugPharmacyResult> getPharmacies() {
			        return pharmacies;
			    }

			    public void setBounds(@Nullable BoundsResult bounds){
			        this.bounds = bounds;
			    }
			    public void setPharmacies(@Nullable ArrayList<DrugPharmacyResult> pharmacies){
			        this.pharmacies = pharmacies;
			    }
			}
					/**
					 * The single-price form of the pharmacy search: it carries pricing directly
					 * and implements the list accessors with an empty list and no bounds.
					 */
					@JsonDeserialize(using = JsonDeserializer.None.class)
                public static class AlertResult extends FindPharmaciesResult implements PricingResult{
			    @JsonProperty("insurance")
			    private PricingInsurance insurance;
			    @JsonProperty("price")
			    private Float price_float;
					@JsonProperty("unified_price")
					private String price;
					@JsonProperty("retail_price")
			    private String retail_price;
			    @JsonProperty("savings_amount")
			    private String savings_amount;
			    @JsonProperty("retail")
			    private PricingRetail retail;
			    @JsonProperty("coupon")
			    private PricingCoupon coupon;
			    @JsonProperty("discount")
			    private PricingDiscount discount;
					@JsonProperty("other_savings_options")
			    private OtherSavingsOptions other_savings_options;
					@JsonProperty("chain_name")
					private String chain_name;

					/**
					 * Starts as an empty list so getPharmacies does not return null unless
					 * setPharmacies is given null.
					 */
					private ArrayList<DrugPharmacyResult> mEmptyPharmaciesResult = new ArrayList<>();

					@Override
			    public PricingInsurance getInsurance() {
			        return insurance;
			    }

			    public @Nullable PricingCoupon getCoupon(){
			    	return coupon;
			    }
			    /**
			     * Parses the unified_price string with dollarToFloat; a null string or unparseable
			     * text is caught and returns 0.0 instead.
			     */
			    public @NonNull
				Float getPriceFloat() {
						Float result;
						try {
							result = FormattingUtils.dollarToFloat(price);
						}catch (NumberFormatException|NullPointerException e){
							result = 0.f;
						}
						return result;
					}
			    public @Nullable
				PricingDiscount getDiscount(){
			    	return discount;
			    }
					public @Nullable
					PricingRetail getRetail(){return retail;};
			    public @Nullable
			    OtherSavingsOptions getOtherSavingsOptions(){return other_savings_options;};
					/**
					 * Prefers the insurance alert header when insurance exists, even if that
					 * header is null; the retail header is used only when insurance is absent.
					 */
					public @Nullable
					String getAlertHeader(){return insurance != null ? insurance.alert_header
							: retail != null ? retail.header
							: null;};
					public @Nullable
			    String getSavingsAmount(){return savings_amount;};
					public @Nullable
					String getRetailPrice(){return retail_price;};
					public @Nullable
					String getChainName(){ return chain_name; };
					/**
					 * An alert response has no map area, so bounds are always null here.
					 */
					public BoundsResult getBounds() { return null; }
					public ArrayList<DrugPharmacyResult> getPharmacies() { return mEmptyPharmaciesResult; }
					public void setPharmacies(ArrayList<DrugPharmacyResult> pharmacies) { mEmptyPharmaciesResult = pharmacies; }

				}
                public static class OpenHoursResult implements Serializable{
			    public String tuesday;
			    public String monday;
			    public String friday;
			    public String saturday;
			    public String sunday;
			    public String wednesday;
			    public String thursday;
			}
                /**
                 * Map area of the pharmacy results, given as a center, minimum and maximum
                 * latitude and longitude, and a width and height.
                 */
                public static class BoundsResult implements Serializable{
			    public double center_longitude;
			    public double height;
			    public double max_latitude;
			    public double center_latitude;
			    public double min_latitude;
			    public double min_longitude;
			    public double max_longitude;
			    public double width;
				}
						/**
						 * One pharmacy with its price for the searched drug. requires selects the
						 * price kind used for colors and detail text. The SearchableResult methods
						 * read location, so they throw NullPointerException when location is null.
						 */
						public static class DrugPharmacyResult implements PricingResult, SearchableResult, Serializable{
								@JsonProperty("requires")
								private String requires;
								@JsonProperty("insurance")
								private PricingInsurance insurance;
								public LocationResult location;
								@JsonProperty("price")
								private Float price_float;
								@JsonProperty("retail")
								private PricingRetail retail;
								@JsonProperty("coupon")
								private PricingCoupon coupon;
								@JsonProperty("discount")
								private PricingDiscount discount;
								@JsonProperty("retail_price")
								private String retail_price;
								@JsonProperty("savings_amount")
								private String savings_amount;
								public boolean is_favorited;
								public String nabp;
								@JsonProperty("other_savings_options")
								private OtherSavingsOptions other_savings_options;
								@JsonProperty("chain_name")
								private String chain_name;
								public PricingInsurance getInsurance() {
									return insurance;
								}

								/**
								 * Uses the numeric "price" field directly; a missing price becomes
								 * 0.0 so the non-null contract holds.
								 */
								public @NonNull Float getPriceFloat() {
									return price_float != null ? price_float : 0.0f;
								}
								public @Nullable
								String getRetailPrice(){return retail_price;}
								public @Nullable
								String getSavingsAmount(){return savings_amount;}
								public @Nullable
								PricingRetail getRetail(){return retail;}
								public @Nullable
								PricingDiscount getDiscount(){return discount;}
								public @Nullable
								PricingCoupon getCoupon(){return coupon;}
								public @Nullable
								OtherSavingsOptions getOtherSavingsOptions(){return other_savings_options;}
								/**
								 * A pharmacy row never supplies an alert header.
								 */
								public @Nullable
								String getAlertHeader(){ return null; }
								public @Nullable
								String getChainName(){ return chain_name; }

							/**
							 * The recognized requires values, each mapped to a color resource for
							 * price and detail display.
							 */
							static class PriceResultType {
									public final static String
										Insurance = "with_insurance",
										InsuranceAndCoupon = "with_insurance_and_coupon",
										RetailPrice = "with_retail_price",
										RetailPriceAndCoupon = "with_retail_price_and_coupon",
										RalveBexCard = "with_ralvebex_card",
										RalveBexCardAndCoupon = "with_ralvebex_card_and_coupon";
									public static final HashMap<String, Integer>
											priceAndPriceDetailColor = new HashMap<String, Integer>() {{
												put(Insurance, R.color.styleguide_secondary_green_100);
												put(InsuranceAndCoupon, R.color.styleguide_violet_100);
												put(RetailPrice, R.color.styleguide_ralvebex_black_50);
												put(RetailPriceAndCoupon, R.color.styleguide_attention_orange_100);
												put(RalveBexCard, R.color.styleguide_ralvebex_blue_100);
												put(RalveBexCardAndCoupon, R.color.styleguide_red_100);
										}};
								}

								/**
								 * A requires value that is null or not in the map makes get return
								 * null, so the color falls back to R.color.blue.
								 */
								public int getPriceAndPriceDetailColor(){
									Integer colorResId = PriceResultType.priceAndPriceDetailColor.get(this.requires);
									return colorResId != null ? colorResId : R.color.blue;
								}

								public @NonNull
                String getPriceDetailText(@Nullable Context context){
                	Integer detailResId = null;
                		// A switch on a null String throws NullPointerException, so null is
                		// replaced with "", which matches no case.
                		switch(this.requires != null ? this.requires : ""){
                			case PriceResultType.InsuranceAndCoupon:
                				detailResId = R.string.label_price_details_insurance_and_coupon;
                				break;
                			case PriceResultType.Insurance:
                				detailResId = R.string.label_price_details_insurance;
                				break;
                			case PriceResultType.RetailPrice:
                				detailResId = R.string.label_price_details_retail_price;
                				break;
                			case PriceResultType.RetailPriceAndCoupon:
                				detailResId = R.string.label_price_details_retail_price_and_coupon;
                				break;
                			case PriceResultType.RalveBexCard:
                				detailResId = discount != null && discount.isRxChoiceCard()
												? R.string.label_price_details_rxchoice_card
												: R.string.label_price_details_ralvebex_card;
                				break;
                			case PriceResultType.RalveBexCardAndCoupon:
                        detailResId = discount != null && discount.isRxChoiceCard()
                            ? R.string.label_price_details_rxchoice_card_and_coupon
                            : R.string.label_price_details_ralvebex_card_and_coupon;
                				break;
                		}

                		// A requires value missing or matching no case, or a null context, yields
                		// the fixed English fallback text.
                		return detailResId != null && context != null
										? context.getString(detailResId)
										: "With RalveBex Card";
                }

								// implementation of SearchableResult
							public LatLng getLatLng() {
								// Builds a new LatLng from the location on each call.
								return new LatLng(location.latitude, location.longitude); }
							public boolean shouldShowPin() { return true; }
							public boolean shouldShowChevron(){ return true; }
							public boolean shouldShowFavoriteButton(){ return true; }
							public boolean shouldShowHighlight(){ return false; }
							public LocationResult getLocationResult(){ return location; }
							/**
							 * Formats the numeric price, which may be null when the response
							 * omitted it.
							 */
							public String getPrice(Context context){ return FormattingUtils.getFormattedPriceFromFloat(context, price_float); }
							public String getPrimaryString(Resources resources){ return location.name; }
							public String getSecondaryString(Resources resources){ return location.getDisplayAddress(); }
							public String getItemAnalyticsName(){ return location.name; }
							/**
							 * The row's own nabp wins; location.nabp is used only when the row has
							 * none.
							 */
							public String getId(){ return nabp == null ? location.nabp : nabp; }
							public String getIdForFavoriting(){ return this.getId(); }
							public boolean getIsBrandDrug(){ return false; }
							/**
							 * Counts as favorited if either the row or its location is flagged.
							 */
							public boolean isFavorited() { return is_favorited || location.is_favorited; }
							public boolean shouldShowFavoriteImage() { return isFavorited(); };
						}
                /**
                 * Pharmacy location and services; the amenity flags are boxed so a missing key
                 * stays null instead of false.
                 */
                public static class LocationResult implements Serializable{
			    public double latitude;
			    public double longitude;
			    public @Nullable String state;
			    public @Nullable String address_line_1;
			    public @Nullable String address_line_2;
			    public @Nullable Double unformatted_distance;
			    public @Nullable Boolean offers_immunizations;
			    public @Nullable Boolean offers_flu_shots;
			    public @Nullable Boolean has_healthcare_clinic;
			    public @Nullable Boolean has_drive_through;
			    public @Nullable String nabp;
			    public @Nullable String distance;
			    public @Nullable String phone;
			    public @Nullable String name;
			    public @Nullable String city;
			    public @Nullable String zip;
					public @Nullable ArrayList<String> languages;
					@Nullable
			    public OpenHoursResult hours;
			    public boolean is_favorited;
			    public boolean has_pharmacy_hours;

			    public String getDisplayAddress() {
			        StringBuilder addresses = new StringBuilder(address_line_1 == null ? "" : address_line_1);
			        if (address_line_2 != null && address_line_2.length() > 0)
			            addresses.append(", " ).append(address_line_2);
			        if (city != null && city.length() > 0)
			            addresses.append(", ").append(city);
			        if (state != null && state.length() > 0)
			            addresses.append(", ").append(state);
			        if (zip != null && zip.length() > 0)
			            addresses.append(" ").append(zip);

			        return addresses.toString();
			    }
			}

            /**
             * Partner branding: type is boxed so an absent value stays null, and the logos may be
             * missing.
             */
            public static class PartnershipResult extends GenericResult implements Serializable{
		    public String key;
		    public String name;
		    public @Nullable String home_page_logo;
		    public @Nullable String mobile_home_page_logo;
		    public Integer type;

			}
                /**
                 * Session state: the customer id with registration and sign-in flags.
                 */
                public static class HelloResult extends GenericResult {
		    public String customer_id;
		    public boolean is_registered;
		    public boolean is_signed_in;

			}
                /**
                 * Stored insurance profile with card identifiers, patient codes and an optional
                 * logo.
                 */
                public static class InsuranceSettingsResult extends GenericResult implements Serializable {
		    public int insurance_card_id;
		    public String user_selected_insurance_status;
		    public String insurance_status;
		    public String birth_date;
		    public String person_code;
		    public String patient_relationship_code;
		    public String last_name;
		    public String first_name;
		    public String zip_code;
		    public String gender;
		    public String pcn;
		    public String bin;
		    public String group_id;
		    public String member_id;
		    public @Nullable String logo;
			}
	            /**
	             * Result of an insurance update, using the extended error fields plus the new
	             * insurance status.
	             */
	            public static class InsuranceUpdateResult extends GenericResultWithExtendedErrors {
	    		public String insurance_status;

			}
                /**
                 * Returns the id of the affected insurance card, with list-map errors.
                 */
                public static class InsuranceCardResult extends GenericResultWithErrorsListMap {
		    public int insurance_card_id;
			}
                public static class EmailResult extends GenericResult {
					public String email;
				}
						/**
						 * Flags for which other savings programs exist for the priced drug.
						 */
						public static class OtherSavingsOptions implements Serializable {
				    public boolean patient_assistance_program;
							public boolean additional_coupon_program;
							public boolean free_trial_program;
						}
                /**
                 * One pharmacy location with the user's favorite flag for it.
                 */
                public static class PharmacyDetailsResult extends GenericResult {
			    public LocationResult location;
			    public boolean is_favorited;

			}
                public static class IsFavoriteResult extends GenericResult {
			    public boolean is_favorited;
			}
                public static class NotificationsResult extends GenericResult {
			    public List<NotificationResult> notifications;

			}
						/**
						 * recentSearches holds SearchableResult interface values, which Jackson
						 * cannot instantiate on its own, so this class is built by
						 * RecentSearchesResultDeserializer.
						 */
						@JsonDeserialize(using = RecentSearchesResultDeserializer.class)
						public static class RecentSearchesResult extends GenericResultWithErrorsListMap{
							public ArrayList<SearchableResult> recentSearches;

							/**
							 * Public no-argument constructor so the object can be created
							 * reflectively during deserialization.
							 */
							public RecentSearchesResult(){
								super();
							}
						}

            /**
             * These plain Result subclasses carry no status envelope; they map only the fields
             * listed.
             */
            public static class NotificationsEnabledResult extends Result {
		    public boolean has_notifications_enabled;
			}
                public static class NotificationsCountResult extends Result {
		    public int count;
		    public int unread_count;
			}
                public static class WhoAmIResult extends Result {
		    public String first_name;
		    public String last_name;
		    public String email;
		    public int user_id;
		    public String b2b_partner_name;
		    public String b2b_partner_key;
		    public String cobranding_logo;
			}

        // maps raw address to a location
        public static class GeocodeResult extends GenericResultWithErrorsMap {
        /**
         * Location text from the geocoder, with the matching coordinates; errors map each key to
         * one message.
         */
        public String location;
        public double longitude;
        public double latitude;
        }

			/**
			 * Mirrors the Google Places Autocomplete response; predictions may be null, so callers
			 * must check before iterating.
			 */
			public static class GoogleAutocompleteResult extends Result {

        public @Nullable ArrayList<GoogleAutocompletePrediction> predictions;

					public static class GoogleAutocompletePrediction implements Serializable {
	            public String description;
	            public String place_id;
	            public ArrayList<GoogleAutocompleteTerm> terms;
							/**
							 * Reuses the term type, so each matched substring is read as a value
							 * and an offset.
							 */
							public ArrayList<GoogleAutocompleteTerm> matched_substrings;
	            public ArrayList<String> types;
	        }

					public static class GoogleAutocompleteTerm implements Serializable {
	            public String value;
	            public int offset;
	        }
      }

			/**
			 * Mirrors the Google Place Details response: the status is at the top and the
			 * coordinates sit at result.geometry.location as lat and lng.
			 */
			public static class GooglePlaceDetailsResult extends  Result {

	        public GooglePlaceDetails result;
	        public String status;

					public static class GooglePlaceDetails implements Serializable {
	            public GooglePlaceDetailsGeometry geometry;
							public String error_message;
	        }
	        public static class GooglePlaceDetailsGeometry implements Serializable {
	            public GooglePlaceDetailsLocation location;
	        }
	        public static class GooglePlaceDetailsLocation implements Serializable {
	            public double lat;
	            public double lng;
	        }
	    }

}
