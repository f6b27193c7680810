/*
 * Declares the app's HTTP endpoints for Retrofit, which generates the implementation. @Path values
 * fill the URL, @Query and @QueryMap add query parameters, @Field and @FieldMap build a form body,
 * and @Part and @PartMap build a multipart body. Most responses are read into a ResponseWrapper of
 * the model type; a few are bare lists, raw wrappers or Void. A null @Query, @Field, @Header or
 * @Part value is left out of the request. A null @Path value, or a null value inside any map,
 * makes Retrofit throw when the call is executed or enqueued.
 */
package com.priviro.services.network;

import com.priviro.services.model.Account;
import com.priviro.services.model.AddOnsEstimate;
import com.priviro.services.model.Address;
import com.priviro.services.model.AnnouncementData;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.AvailableProfessionalPlans;
import com.priviro.services.model.Bank;
import com.priviro.services.model.Banner;
import com.priviro.services.model.BeautyTrends;
import com.priviro.services.model.BraintreeClientToken;
import com.priviro.services.model.Client;
import com.priviro.services.model.CollectionModel;
import com.priviro.services.model.Country;
import com.priviro.services.model.Coupon;
import com.priviro.services.model.CreditCard;
import com.priviro.services.model.Deal;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.DiscoveryPhoto;
import com.priviro.services.model.FormUrl;
import com.priviro.services.model.GiftCard;
import com.priviro.services.model.InviteInfo;
import com.priviro.services.model.Neighbourhoods;
import com.priviro.services.model.Notification;
import com.priviro.services.model.NtucMember;
import com.priviro.services.model.OTP;
import com.priviro.services.model.Oauth;
import com.priviro.services.model.Page;
import com.priviro.services.model.Photo;
import com.priviro.services.model.PhotoTag;
import com.priviro.services.model.PlanAddOns;
import com.priviro.services.model.PlanEstimate;
import com.priviro.services.model.PriceCalculation;
import com.priviro.services.model.PriceDiscount;
import com.priviro.services.model.Profession;
import com.priviro.services.model.Professional;
import com.priviro.services.model.ProfessionalCheckList;
import com.priviro.services.model.ProfessionalCredits;
import com.priviro.services.model.ProfessionalPlan;
import com.priviro.services.model.ProfessionalService;
import com.priviro.services.model.ProfessionalStats;
import com.priviro.services.model.Relationship;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.Review;
import com.priviro.services.model.SearchItemServices;
import com.priviro.services.model.Service;
import com.priviro.services.model.SlotWrapper;
import com.priviro.services.model.UpgradePriceEstimate;
import com.priviro.services.model.User;
import com.priviro.services.model.VMessage;
import com.priviro.services.model.VMessageChat;
import com.priviro.services.model.Wallet;
import com.priviro.services.model.WorkingHour;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The Priviro API: its methods are called as RestClient.get().x(...). The access token goes in the
 * "access_token" query parameter, or header where a path parameter follows it; a POST whose fields hold
 * "_method" stands for that method.
 */
public interface RestService {
    // Accounts and sessions

    @FormUrlEncoded
    @POST("oauth/token")
    Call<ResponseWrapper<Oauth>> login(@FieldMap Map<String, String> params);

    /**
     * Each map entry becomes one form field; an empty map sends an empty form body.
     */
    @FormUrlEncoded
    @POST("users")
    Call<ResponseWrapper<Account>> createUser(@FieldMap Map<String, String> params);

    /**
     * userId is URL-encoded into the path, so a "/" inside it is sent as %2F rather than splitting
     * the path.
     */
    @GET("users/{id}")
    Call<ResponseWrapper<Account>> getUser(@Path("id") String userId, @Query("access_token") String accessToken);

    /**
     * Same form-map shape as createUser, posted to users/secondary.
     */
    @FormUrlEncoded
    @POST("users/secondary")
    Call<ResponseWrapper<Account>> addSecondaryAccount(@FieldMap Map<String, String> params);

    /**
     * A POST with no fields, parts or body, so Retrofit sends an empty body. The raw
     * ResponseWrapper leaves its type parameter unbound, and Jackson treats it as Object.
     */
    @POST("users/{id}/email/verification")
    Call<ResponseWrapper> sendVerificationEmail(
            @Path("id") String userId,
            @Query("access_token") String accessToken);

    /**
     * The data is read as plain Object, so Jackson yields maps, lists, strings or numbers. There
     * is no separate token argument; any token travels inside params.
     */
    @FormUrlEncoded
    @POST("users/{id}/mobile/verification")
    Call<ResponseWrapper<Object>> getVerificationCode(
            @Path("id") String userId,
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("users/{id}/mobile/verify")
    Call<ResponseWrapper<Object>> verifyMobile(@Path("id") String userId, @FieldMap Map<String, String> params);

    /**
     * The password goes as the form field "password" and the token as a query parameter.
     */
    @FormUrlEncoded
    @POST("users/{id}/otp")
    Call<ResponseWrapper<OTP>> getOTPToken(
            @Path("id") String userId,
            @Query("access_token") String accessToken,
            @Field("password") String password);

    /**
     * otp_token and email are form fields; a null otpToken is left out of the body rather than
     * sent empty.
     */
    @FormUrlEncoded
    @PUT("users/{id}/email")
    Call<ResponseWrapper<Account>> updateUserEmail(
            @Path("id") String userId,
            @Query("access_token") String accessToken,
            @Field("otp_token") String otpToken,
            @Field("email") String email);

    /**
     * Same as updateUserEmail, with "password" in place of "email", as a PUT to
     * users/{id}/password.
     */
    @FormUrlEncoded
    @PUT("users/{id}/password")
    Call<ResponseWrapper<Account>> updateUserPassword(
            @Path("id") String userId,
            @Query("access_token") String accessToken,
            @Field("otp_token") String otpToken,
            @Field("password") String password);

    /**
     * code is the only form field; the result is read as a User, not an Account.
     */
    @FormUrlEncoded
    @POST("users/{id}/instagram")
    Call<ResponseWrapper<User>> linkInstagram(
            @Path("id") String userId,
            @Query("access_token") String accessToken,
            @Field("code") String code);

    /**
     * deleteDevice uses the same devices path with DELETE and sends its map as query parameters
     * instead of a form body.
     */
    @FormUrlEncoded
    @POST("devices")
    Call<ResponseWrapper<Object>> createDevice(@FieldMap Map<String, String> params);

    /**
     * No body; every entry of params is appended to the URL query.
     */
    @DELETE("devices")
    Call<ResponseWrapper<Object>> deleteDevice(@QueryMap Map<String, String> params);

    /**
     * data is a JSON object keyed by strings, read into a Map whose values are Country models.
     */
    @GET("countries")
    Call<ResponseWrapper<Map<String, Country>>> getCountries(@Query("access_token") String accessToken);

    /**
     * postalCode and countryCode go as postal_code and country; a null one is left off the URL.
     */
    @GET("neighbourhoods")
    Call<ResponseWrapper<List<Neighbourhoods>>> getNeighbourhood(
            @Query("access_token") String accessToken,
            @Query("postal_code") String postalCode,
            @Query("country") String countryCode);

    /**
     * The token goes as an access_token header, and the slug is URL-encoded into the path.
     */
    @GET("pages/{slug}")
    Call<ResponseWrapper<List<Page>>> getPage(
            @Header("access_token") String accessToken,
            @Path("slug") String slug);

    @GET("invite")
    Call<ResponseWrapper<InviteInfo>> getInviteInfo(@Query("access_token") String accessToken);

    @GET("users/{id}/ntuc")
    Call<ResponseWrapper<List<NtucMember>>> getNtucMemberData(
            @Path("id") String userId,
            @Query("access_token") String accessToken);

    /**
     * Sends the params map as a form and reads a raw ResponseWrapper.
     */
    @FormUrlEncoded
    @POST("feedback")
    Call<ResponseWrapper> sendFeedback(@FieldMap Map<String, String> params);

    /**
     * Same verb, path, body shape and response as sendFeedback.
     */
    @FormUrlEncoded
    @POST("feedback")
    Call<ResponseWrapper> sendFeedback2(@FieldMap Map<String, String> params);

    // Addresses

    @GET("addresses")
    Call<ResponseWrapper<List<Address>>> getUserAddresses(
            @Query("access_token") String accessToken,
            @Query("user_id") String userId,
            @Query("professional_id") String professionalId,
            @Query("customer_id") String customerId);

    /**
     * The token is a header here, while getUserAddresses sends it as a query parameter.
     */
    @GET("professionals/{id}/addresses")
    Call<ResponseWrapper<List<Address>>> getProfessionalPublicAddresses(
            @Header("access_token") String accessToken,
            @Path("id") String professionalId);

    /**
     * latitude and longitude are primitive doubles, so they are always sent, in Java's double text
     * such as "1.3". A null String field is omitted; for example, a null address2 leaves no
     * address2 field.
     */
    @FormUrlEncoded
    @POST("addresses")
    Call<ResponseWrapper<Address>> createAddress(
            @Query("access_token") String accessToken,
            @Field("object_type") int objectType,
            @Field("object_id") String objectId,
            @Field("name") String name,
            @Field("country") String country,
            @Field("address1") String address1,
            @Field("address2") String address2,
            @Field("city") String city,
            @Field("state") String state,
            @Field("postal_code") String postalCode,
            @Field("latitude") double latitude,
            @Field("longitude") double longitude,
            @Field("notes") String notes,
            @Field("neighbourhood_id") String neighbourhoodId);

    /**
     * Same fields as createAddress, but as a PUT on addresses/{id}; a null String field is omitted
     * from the body rather than sent empty.
     */
    @FormUrlEncoded
    @PUT("addresses/{id}")
    Call<ResponseWrapper<Address>> editAddress(
            @Path("id") String addressId,
            @Query("access_token") String accessToken,
            @Field("object_type") int objectType,
            @Field("object_id") String objectId,
            @Field("name") String name,
            @Field("country") String country,
            @Field("address1") String address1,
            @Field("address2") String address2,
            @Field("city") String city,
            @Field("state") String state,
            @Field("postal_code") String postalCode,
            @Field("latitude") double latitude,
            @Field("longitude") double longitude,
            @Field("notes") String notes,
            @Field("neighbourhood_id") String neighbourhoodId);

    /**
     * Deletes by path id with the token as a query parameter; any data is read as an Address.
     */
    @DELETE("addresses/{id}")
    Call<ResponseWrapper<Address>> deleteAddress(
            @Path("id") String addressId,
            @Query("access_token") String accessToken);

    // Home feed

    @GET("banners")
    Call<ResponseWrapper<List<Banner>>> getBanners(@QueryMap Map<String, String> params);

    /**
     * Same query-map form as getBanners, on the adspace subpath.
     */
    @GET("banners/adspace")
    Call<ResponseWrapper<List<Banner>>> getAdSpaceBanner(@QueryMap Map<String, String> params);

    /**
     * with_children and with_counts are strings sent exactly as given; a null one is left off the
     * URL.
     */
    @GET("categories/{id}")
    Call<ResponseWrapper<DiscoveryItem>> getSubcategories(
            @Path("id") String categoryId,
            @Query("access_token") String accessToken,
            @Query("with_children") String withChildren,
            @Query("with_counts") String withCounts);

    @GET("collections")
    Call<ResponseWrapper<List<CollectionModel>>> getCollections(@QueryMap Map<String, String> params);

    @GET("collections/{id}")
    Call<ResponseWrapper<CollectionModel>> getCollection(
            @Path("id") String collectionId,
            @Query("access_token") String accessToken);

    /**
     * page and results are ints and always sent, so 0 goes out as page=0.
     */
    @GET("collections/{id}/deals")
    Call<ResponseWrapper<List<Deal>>> getCollectionOffers(
            @Path("id") String collectionId,
            @Query("access_token") String accessToken,
            @Query("page") int page,
            @Query("results") int results);

    /**
     * The response is a bare JSON array of BeautyTrends, not wrapped in ResponseWrapper.
     */
    @GET("blog/posts")
    Call<List<BeautyTrends>> getBeautyTrends(@QueryMap Map<String, String> params);

    @GET("coupons/first-time")
    Call<ResponseWrapper<Coupon>> getFirstTimeCoupon(@QueryMap Map<String, String> params);

    // Offers

    @GET("deals/featured")
    Call<ResponseWrapper<List<Deal>>> getFeaturedDeals(
            @QueryMap Map<String, String> params,
            @Query("page") int page,
            @Query("results") int results);

    /**
     * If params also holds "page" or "results", both that entry and the int argument are sent, so
     * the key appears twice in the query.
     */
    @GET("deals")
    Call<ResponseWrapper<List<Deal>>> getDeals(
            @QueryMap Map<String, String> params,
            @Query("page") int page,
            @Query("results") int results);

    /**
     * A null userId leaves user_id off the URL.
     */
    @GET("deals/{id}")
    Call<ResponseWrapper<Deal>> getDealDetails(
            @Path("id") String dealId,
            @Query("access_token") String accessToken,
            @Query("user_id") String userId);

    /**
     * Form map to deals/calculate, read into PriceCalculation, the same type calculateBooking
     * returns.
     */
    @FormUrlEncoded
    @POST("deals/calculate")
    Call<ResponseWrapper<PriceCalculation>> calculateDeal(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("deals/discount")
    Call<ResponseWrapper<PriceDiscount>> getPriceDiscount(@FieldMap Map<String, String> params);

    /**
     * Form map; the data comes back as a Deal.
     */
    @FormUrlEncoded
    @POST("deals/buy")
    Call<ResponseWrapper<Deal>> buyDeal(@FieldMap Map<String, String> params);

    /**
     * A POST with an empty body. userId and couponId each fill a path placeholder, URL-encoded,
     * and the token goes as a header.
     */
    @POST("users/{id}/coupons/{coupon}/refund")
    Call<ResponseWrapper<Coupon>> refundDeal(
            @Header("access_token") String accessToken,
            @Path("id") String userId,
            @Path("coupon") String couponId);

    /**
     * Multipart: each params entry and each RequestBody entry becomes its own part, named by its
     * key. acceptHousecall and firstTimeUser are ints, so they are always sent.
     */
    @Multipart
    @POST("deals")
    Call<ResponseWrapper<Deal>> createDeal(
            @Query("access_token") String accessToken,
            @PartMap Map<String, String> params,
            @PartMap Map<String, RequestBody> photos,
            @PartMap Map<String, RequestBody> collections,
            @Part("accept_housecall") int acceptHousecall,
            @Part("first_time_user") int firstTimeUser);

    /**
     * A POST with an empty body; only the path id and the query token are sent.
     */
    @POST("deals/{id}/publish")
    Call<ResponseWrapper<Deal>> publishDeal(@Path("id") String dealId, @Query("access_token") String accessToken);

    /**
     * Same request shape as publishDeal, on the unpublish subpath.
     */
    @POST("deals/{id}/unpublish")
    Call<ResponseWrapper<Deal>> unpublishDeal(
            @Path("id") String dealId,
            @Query("access_token") String accessToken);

    @GET("collections/professional")
    Call<ResponseWrapper<List<CollectionModel>>> getProfessionalCollections(@QueryMap Map<String, String> params);

    // Shops and search

    @GET("professionals")
    Call<ResponseWrapper<List<Professional>>> searchProfessionals(@QueryMap Map<String, String> params);

    /**
     * Same list type as searchProfessionals, at professionals/sponsored.
     */
    @GET("professionals/sponsored")
    Call<ResponseWrapper<List<Professional>>> getSponsoredProfessionals(@QueryMap Map<String, String> params);

    /**
     * username goes as a URL-encoded query parameter, and the result is still read as a list.
     */
    @GET("professionals/exact")
    Call<ResponseWrapper<List<Professional>>> searchProfessionalExact(
            @Query("username") String username,
            @Query("access_token") String accessToken);

    /**
     * Path id plus query token; data is a single Professional.
     */
    @GET("professionals/{id}")
    Call<ResponseWrapper<Professional>> getProfessional(
            @Path("id") String professionalId,
            @Query("access_token") String accessToken);

    @GET("professionals/{id}/professions")
    Call<ResponseWrapper<List<Profession>>> getProfessionalProfessions(
            @Header("access_token") String accessToken,
            @Path("id") String professionalId);

    /**
     * Form map to professionals/{id}/follow; the result is a Relationship, the same type likePhoto
     * returns.
     */
    @FormUrlEncoded
    @POST("professionals/{id}/follow")
    Call<ResponseWrapper<Relationship>> followProfessional(
            @Path("id") String professionalId,
            @FieldMap Map<String, String> params);

    /**
     * action, objectType and page are ints and always sent, and the token is a header.
     */
    @GET("users/{id}/relationships")
    Call<ResponseWrapper<List<Relationship>>> getRelationshopsList(
            @Header("access_token") String accessToken,
            @Path("id") String userId,
            @Query("action") int action,
            @Query("object_type") int objectType,
            @Query("page") int page);

    /**
     * Overload keyed by a single map and read as DiscoveryPhoto; Java picks it by its one Map
     * argument.
     */
    @GET("photos")
    Call<ResponseWrapper<List<DiscoveryPhoto>>> searchPhotos(@QueryMap Map<String, String> params);

    /**
     * Same GET photos path as the map overload, with fixed parameters and results read as Photo;
     * null ones are left off the URL.
     */
    @GET("photos")
    Call<ResponseWrapper<List<Photo>>> searchPhotos(
            @Query("access_token") String accessToken,
            @Query("object_type") String objectType,
            @Query("object_id") String objectId,
            @Query("professional_id") String professionalId,
            @Query("page") int page);

    @FormUrlEncoded
    @POST("photos/{id}/like")
    Call<ResponseWrapper<Relationship>> likePhoto(
            @Path("id") String photoId,
            @FieldMap Map<String, String> params);

    /**
     * Sends only term, with no token.
     */
    @GET("photos/suggestions")
    Call<ResponseWrapper<List<PhotoTag>>> getPhotoSuggestions(@Query("term") String term);

    /**
     * Results are read as SearchItemServices, whose professional field comes from the nested
     * "professional" object.
     */
    @GET("services")
    Call<ResponseWrapper<List<SearchItemServices>>> getSearchItemServices(@QueryMap Map<String, String> params);

    @GET("services/{id}")
    Call<ResponseWrapper<SearchItemServices>> getServiceDetails(
            @Path("id") String serviceId,
            @Query("access_token") String accessToken);

    // Reviews

    @GET("reviews")
    Call<ResponseWrapper<List<Review>>> getAllReviews(
            @Query("access_token") String accessToken,
            @Query("category_id") String categoryId,
            @Query("page") int page,
            @Query("results") int results,
            @QueryMap Map<String, String> params);

    /**
     * Sends only page besides the header token and the path id; getProfessionalReviewsForDeal
     * calls the same path with more filters.
     */
    @GET("professionals/{id}/reviews")
    Call<ResponseWrapper<List<Review>>> getProfessionalReviews(
            @Header("access_token") String accessToken,
            @Path("id") String professionalId,
            @Query("page") int page);

    /**
     * with_image, good_rating and with_message are strings sent as given. If all three are null,
     * the request is the same as getProfessionalReviews with results added.
     */
    @GET("professionals/{id}/reviews")
    Call<ResponseWrapper<List<Review>>> getProfessionalReviewsForDeal(
            @Header("access_token") String accessToken,
            @Path("id") String professionalId,
            @Query("page") int page,
            @Query("results") int results,
            @Query("with_image") String withImage,
            @Query("good_rating") String goodRating,
            @Query("with_message") String withMessage);

    @GET("reviews/{id}")
    Call<ResponseWrapper<Review>> getReviewById(
            @Path("id") String reviewId,
            @Query("access_token") String accessToken);

    /**
     * Multipart overload without photos: the text params and the Integer ratings become separate
     * parts, named by their keys.
     */
    @Multipart
    @POST("bookings/{id}/reviews")
    Call<ResponseWrapper<Review>> createReview(
            @Path("id") String bookingId,
            @Query("access_token") String accessToken,
            @PartMap Map<String, String> params,
            @PartMap Map<String, Integer> rating);

    /**
     * Adds a map of RequestBody photo parts; Java tells the two overloads apart by their number of
     * map arguments.
     */
    @Multipart
    @POST("bookings/{id}/reviews")
    Call<ResponseWrapper<Review>> createReview(
            @Path("id") String bookingId,
            @Query("access_token") String accessToken,
            @PartMap Map<String, String> params,
            @PartMap Map<String, Integer> rating,
            @PartMap Map<String, RequestBody> photos);

    /**
     * One form body is built from both maps. Integer ratings are written with toString, so 5
     * becomes "5", and a key present in both maps is sent twice.
     */
    @FormUrlEncoded
    @POST("reviews")
    Call<ResponseWrapper<List<Review>>> createMultipleReviews(
            @Query("access_token") String accessToken,
            @FieldMap Map<String, String> params,
            @FieldMap Map<String, Integer> rating);

    /**
     * A POST with an empty body for one review.
     */
    @POST("reviews/{id}/publish")
    Call<ResponseWrapper<Review>> publishReview(
            @Path("id") String reviewId,
            @Query("access_token") String accessToken);

    /**
     * reviewIds and publish are merged into one form body, in that order.
     */
    @FormUrlEncoded
    @POST("reviews/publish")
    Call<ResponseWrapper<List<Review>>> publishMultipleReview(
            @Query("access_token") String accessToken,
            @FieldMap Map<String, String> reviewIds,
            @FieldMap Map<String, Integer> publish);

    /**
     * reply is a form field and the token a query parameter; the order of parameters in the
     * signature does not change the request.
     */
    @FormUrlEncoded
    @POST("reviews/{id}/reply")
    Call<ResponseWrapper> replyToReview(
            @Path("id") String reviewId,
            @Field("reply") String reply,
            @Query("access_token") String accessToken);

    // Booking

    @GET("professionals/{id}/slots")
    Call<ResponseWrapper<SlotWrapper>> getMonthlyOpenSlots(
            @Path("id") String professionalId,
            @QueryMap Map<String, String> params);

    /**
     * Both maps are merged into one form body, so a key present in both is sent twice.
     */
    @FormUrlEncoded
    @POST("bookings/calculate")
    Call<ResponseWrapper<PriceCalculation>> calculateBooking(
            @FieldMap Map<String, String> params,
            @FieldMap Map<String, String> serviceIds);

    /**
     * Form-encoded overload taking a single map.
     */
    @FormUrlEncoded
    @POST("bookings")
    Call<ResponseWrapper<Appointment>> createBooking(@FieldMap Map<String, String> params);

    /**
     * Multipart overload, chosen by Java because it takes two maps; each serviceIds entry is a
     * RequestBody part named by its key.
     */
    @Multipart
    @POST("bookings")
    Call<ResponseWrapper<Appointment>> createBooking(
            @PartMap Map<String, String> params,
            @PartMap Map<String, RequestBody> serviceIds);

    /**
     * professionalId and userId may each be null, and are then left off the URL.
     */
    @GET("bookings/{id}")
    Call<ResponseWrapper<Appointment>> getBooking(
            @Path("id") String bookingId,
            @Query("access_token") String accessToken,
            @Query("professional_id") String professionalId,
            @Query("user_id") String userId);

    /**
     * Form-encoded overload with no token parameter, so any token travels inside params.
     */
    @FormUrlEncoded
    @POST("bookings/{id}")
    Call<ResponseWrapper<Appointment>> updateBooking(
            @Path("id") String bookingId,
            @FieldMap Map<String, String> params);

    /**
     * Multipart overload that adds RequestBody parts for serviceIds.
     */
    @Multipart
    @POST("bookings/{id}")
    Call<ResponseWrapper<Appointment>> updateBooking(
            @Path("id") String bookingId,
            @PartMap Map<String, String> params,
            @PartMap Map<String, RequestBody> serviceIds);

    /**
     * Same multipart shape as updateBooking, posted to bookings/{id}/services.
     */
    @Multipart
    @POST("bookings/{id}/services")
    Call<ResponseWrapper<Appointment>> updateBookingServices(
            @Path("id") String bookingId,
            @PartMap Map<String, String> params,
            @PartMap Map<String, RequestBody> serviceIds);

    /**
     * The token goes as a query parameter and everything else comes from the form map;
     * voidBooking, noShowBooking and checkoutBooking have the same shape on their own subpaths.
     */
    @FormUrlEncoded
    @POST("bookings/{id}/cancel")
    Call<ResponseWrapper<Appointment>> cancelBooking(
            @Path("id") String bookingId,
            @Query("access_token") String accessToken,
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("bookings/{id}/void")
    Call<ResponseWrapper<Appointment>> voidBooking(
            @Path("id") String bookingId,
            @Query("access_token") String accessToken,
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("bookings/{id}/no-show")
    Call<ResponseWrapper<Appointment>> noShowBooking(
            @Path("id") String bookingId,
            @Query("access_token") String accessToken,
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("bookings/{id}/checkout")
    Call<ResponseWrapper<Appointment>> checkoutBooking(
            @Path("id") String bookingId,
            @Query("access_token") String accessToken,
            @FieldMap Map<String, String> params);

    /**
     * Each of the three ids is an optional query value, while page and results are always sent.
     */
    @GET("bookings/pending")
    Call<ResponseWrapper<List<Appointment>>> getPendingBookings(
            @Query("access_token") String accessToken,
            @Query("professional_id") String professionalId,
            @Query("user_id") String userId,
            @Query("customer_id") String customerId,
            @Query("page") int page,
            @Query("results") int results);

    /**
     * Adds an order string to the getPendingBookings parameters, sent as given and left out when
     * null.
     */
    @GET("bookings/completed")
    Call<ResponseWrapper<List<Appointment>>> getCompletedBookings(
            @Query("access_token") String accessToken,
            @Query("professional_id") String professionalId,
            @Query("user_id") String userId,
            @Query("customer_id") String customerId,
            @Query("order") String order,
            @Query("page") int page,
            @Query("results") int results);

    /**
     * Query map only; results are Appointment objects, whose shouldNeedReview reads action and
     * publishedReviewIds.
     */
    @GET("bookings/pending-reviews")
    Call<ResponseWrapper<List<Appointment>>> getPendingReviews(@QueryMap Map<String, String> params);

    // Wallet: coupons, credits, points, cards

    @GET("coupons")
    Call<ResponseWrapper<List<Coupon>>> getCoupons(
            @QueryMap Map<String, String> params,
            @Query("page") int page,
            @Query("type") String type);

    @GET("coupons/usable")
    Call<ResponseWrapper<List<Coupon>>> getCouponList(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("coupons/redeem")
    Call<ResponseWrapper<Coupon>> redeemCoupon(@FieldMap Map<String, String> params);

    /**
     * Header token; data is a Wallet object.
     */
    @GET("users/{id}/wallet")
    Call<ResponseWrapper<Wallet>> getCredits(
            @Header("access_token") String accessToken,
            @Path("id") String userId);

    @GET("users/{id}/cards")
    Call<ResponseWrapper<List<CreditCard>>> getCards(
            @Header("access_token") String accessToken,
            @Path("id") String userId);

    /**
     * The map is the form body and userId fills the path; Retrofit does not care about parameter
     * order.
     */
    @FormUrlEncoded
    @POST("users/{id}/cards")
    Call<ResponseWrapper<CreditCard>> createCard(@FieldMap Map<String, String> params, @Path("id") String userId);

    /**
     * Retrofit fills {card} and {id} by name, so the card id can come first and the user id last
     * in the signature; the form map is the body.
     */
    @FormUrlEncoded
    @POST("users/{id}/cards/{card}")
    Call<ResponseWrapper<Object>> deleteCard(
            @Path("card") String cardId,
            @FieldMap Map<String, String> params,
            @Path("id") String userId);

    /**
     * Same GET as getCreditCardClientToken, but this one leaves the data as plain Object.
     */
    @GET("payments/client-token")
    Call<ResponseWrapper<Object>> retrieveClientToken(@Query("access_token") String accessToken);

    /**
     * Same request as retrieveClientToken, read into BraintreeClientToken instead.
     */
    @GET("payments/client-token")
    Call<ResponseWrapper<BraintreeClientToken>> getCreditCardClientToken(
            @Query("access_token") String accessToken);

    @FormUrlEncoded
    @POST("gift-cards")
    Call<ResponseWrapper<GiftCard>> buyGiftCard(@FieldMap Map<String, String> params);

    /**
     * object_type is a String here, while createAddress sends an int one.
     */
    @FormUrlEncoded
    @POST("vpay/scans")
    Call<ResponseWrapper<Object>> postScannedPro(
            @Query("access_token") String accessToken,
            @Field("object_type") String objectType,
            @Field("object_id") String objectId);

    // Chat and notifications

    @GET("users/{id}/chats")
    Call<ResponseWrapper<List<VMessageChat>>> getChats(
            @Header("access_token") String accessToken,
            @Path("id") String userId,
            @Query("page") int page);

    @GET("chats/{id}")
    Call<ResponseWrapper<VMessageChat>> getChat(
            @Path("id") String chatId,
            @Query("access_token") String accessToken);

    /**
     * userId is the only form field.
     */
    @FormUrlEncoded
    @POST("chats")
    Call<ResponseWrapper<VMessageChat>> createChat(
            @Query("access_token") String accessToken,
            @Field("user_id") String userId);

    /**
     * DELETE with the token as a query parameter; data is left as Object.
     */
    @DELETE("chats/{id}")
    Call<ResponseWrapper<Object>> deleteChat(
            @Path("id") String chatId,
            @Query("access_token") String accessToken);

    /**
     * Has no results parameter; getMessages adds one on the same path.
     */
    @GET("chats/{id}/messages")
    Call<ResponseWrapper<List<VMessage>>> getChatMessages(
            @Path("id") String chatId,
            @Query("page") int page,
            @Query("access_token") String accessToken);

    /**
     * Same path as getChatMessages plus results; both ints are always sent.
     */
    @GET("chats/{id}/messages")
    Call<ResponseWrapper<List<VMessage>>> getMessages(
            @Path("id") String chatId,
            @Query("page") int page,
            @Query("results") int results,
            @Query("access_token") String accessToken);

    /**
     * The token is a header; message and the nonce argument go as the form fields "message" and
     * "key".
     */
    @FormUrlEncoded
    @POST("chats/{id}/messages")
    Call<ResponseWrapper<VMessage>> postChatMessage(
            @Header("access_token") String accessToken,
            @Path("id") String chatId,
            @Field("message") String message,
            @Field("key") String nonce);

    /**
     * message and key are String parts, which JacksonStringConverterFactory writes as text/plain;
     * a null photo leaves out the file part.
     */
    @Multipart
    @POST("chats/{id}/messages")
    Call<ResponseWrapper<VMessage>> postChatMessageWithPhoto(
            @Header("access_token") String accessToken,
            @Path("id") String chatId,
            @Part("message") String message,
            @Part("file") RequestBody photo,
            @Part("key") String nonce);

    /**
     * A Void result, so any response body is discarded, on a POST with an empty body.
     */
    @POST("chats/{id}/typing")
    Call<Void> sendChatTyping(@Path("id") String chatId, @Query("access_token") String accessToken);

    /**
     * Same empty-body, Void-result shape as sendChatTyping.
     */
    @POST("messages/{id}/read")
    Call<Void> sendMessageRead(@Path("id") String messageId, @Query("access_token") String accessToken);

    @POST("messages/{id}/received")
    Call<Void> sendMessageReceived(@Path("id") String messageId, @Query("access_token") String accessToken);

    /**
     * Form map plus query token, with a Void result.
     */
    @FormUrlEncoded
    @POST("messages/{id}/options")
    Call<Void> sendMessageOptions(
            @Path("id") String messageId,
            @FieldMap Map<String, String> params,
            @Query("access_token") String accessToken);

    /**
     * The argument order is results then page, so swapping them swaps the two query values.
     */
    @GET("users/{id}/notifications")
    Call<ResponseWrapper<List<Notification>>> getNotifications(
            @Header("access_token") String accessToken,
            @Path("id") String userId,
            @Query("results") int results,
            @Query("page") int page);

    /**
     * data is one AnnouncementData object.
     */
    @GET("announcements/latest")
    Call<ResponseWrapper<AnnouncementData>> getLatestAnnouncement(@Query("access_token") String accessToken);

    // Professional: profile, services, photos, clients

    @POST("users/{id}/professional")
    Call<ResponseWrapper<Professional>> createProfessional(
            @Header("access_token") String accessToken,
            @Path("id") String userId);

    /**
     * Multipart map plus image; a null image leaves out the image part, so the other fields can be
     * sent on their own.
     */
    @Multipart
    @POST("users/{id}")
    Call<ResponseWrapper<Account>> updateUser(
            @Path("id") String userId,
            @PartMap Map<String, String> params,
            @Part("image") RequestBody image);

    /**
     * Same shape as updateUser for a professional; a null image is omitted.
     */
    @Multipart
    @POST("professionals/{id}")
    Call<ResponseWrapper<Professional>> updateProfessional(
            @Path("id") String professionalId,
            @PartMap Map<String, String> params,
            @Part("image") RequestBody image);

    /**
     * Same categories path as getProfessionalCategories, read as DiscoveryItem.
     */
    @GET("categories")
    Call<ResponseWrapper<List<DiscoveryItem>>> getCategories(@Query("access_token") String accessToken);

    /**
     * level is sent as given; the ProfessionalService results can carry level_2_categories and
     * level_3_categories lists.
     */
    @GET("categories")
    Call<ResponseWrapper<List<ProfessionalService>>> getProfessionalCategories(
            @Query("access_token") String accessToken,
            @Query("level") String level);

    /**
     * Form map with no separate token parameter.
     */
    @FormUrlEncoded
    @POST("professional-services")
    Call<ResponseWrapper<Service>> createProfessionalService(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("professional-services/{id}")
    Call<ResponseWrapper<Service>> updateProfessionalService(
            @Path("id") String serviceId,
            @FieldMap Map<String, String> params);

    /**
     * A POST with an empty body; deactivate and publish have the same shape on their own subpaths.
     */
    @POST("professional-services/{id}/activate")
    Call<ResponseWrapper<Service>> activateProfessionalService(
            @Path("id") String serviceId,
            @Query("access_token") String accessToken);

    @POST("professional-services/{id}/deactivate")
    Call<ResponseWrapper<Service>> deactivateProfessionalService(
            @Path("id") String serviceId,
            @Query("access_token") String accessToken);

    @POST("professional-services/{id}/publish")
    Call<ResponseWrapper<Service>> publishProfessionalService(
            @Path("id") String serviceId,
            @Query("access_token") String accessToken);

    @DELETE("professional-services/{id}")
    Call<ResponseWrapper<Service>> deleteProfessionalService(
            @Path("id") String serviceId,
            @Query("access_token") String accessToken);

    /**
     * The String parts are written through the request-body converter; any that is null is left
     * out, and so is a null image.
     */
    @Multipart
    @POST("photos")
    Call<ResponseWrapper<Photo>> createPhoto(
            @Query("access_token") String accessToken,
            @Part("object_type") String objectType,
            @Part("object_id") String objectId,
            @Part("customer_user_id") String customerUserId,
            @Part("image") RequestBody image,
            @Part("description") String description,
            @Part("tags") String tags);

    /**
     * A PUT whose only form field is description.
     */
    @FormUrlEncoded
    @PUT("photos/{id}")
    Call<ResponseWrapper<Photo>> editPhoto(
            @Path("id") String photoId,
            @Query("access_token") String accessToken,
            @Field("description") String description);

    @DELETE("photos/{id}")
    Call<ResponseWrapper<Photo>> deletePhoto(
            @Path("id") String photoId,
            @Query("access_token") String accessToken);

    /**
     * encoded = true puts values into the URL as given: a value "a%20b" stays as is, where the
     * default would turn its "%" into "%25".
     */
    @GET("clients")
    Call<ResponseWrapper<List<Client>>> getClients(@QueryMap(encoded = true) Map<String, String> params);

    /**
     * Path id plus a query map that Retrofit encodes normally.
     */
    @GET("clients/{id}")
    Call<ResponseWrapper<Client>> getClient(@Path("id") String clientId, @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("clients")
    Call<ResponseWrapper<Client>> createClient(@FieldMap Map<String, String> params);

    /**
     * The PUT counterpart of createClient, on clients/{id}.
     */
    @FormUrlEncoded
    @PUT("clients/{id}")
    Call<ResponseWrapper<Client>> updateClient(@Path("id") String clientId, @FieldMap Map<String, String> params);

    /**
     * A null country is left off the URL.
     */
    @GET("banks")
    Call<ResponseWrapper<List<Bank>>> getBanks(
            @Query("access_token") String accessToken,
            @Query("country") String country);

    @FormUrlEncoded
    @POST("professionals/{id}/bank")
    Call<ResponseWrapper<Bank>> saveProfessionalBank(
            @Path("id") String professionalId,
            @FieldMap Map<String, String> params);

    /**
     * Query map; results are read as Appointment objects, whose payout fields come from the JSON.
     */
    @GET("payouts/completed")
    Call<ResponseWrapper<List<Appointment>>> getCompletedPayoutsAppointments(
            @QueryMap Map<String, String> params);

    /**
     * Same shape as getCompletedPayoutsAppointments, on payouts/pending.
     */
    @GET("payouts/pending")
    Call<ResponseWrapper<List<Appointment>>> getPendingPayoutsAppointments(@QueryMap Map<String, String> params);

    @GET("professionals/{id}/stats")
    Call<ResponseWrapper<ProfessionalStats>> getProfessionalStats(
            @Path("id") String professionalId,
            @QueryMap Map<String, String> params);

    @GET("professionals/{id}/checklist")
    Call<ResponseWrapper<List<ProfessionalCheckList>>> getProfessionalCheckList(
            @Path("id") String professionalId,
            @Query("access_token") String accessToken);

    @GET("forms")
    Call<ResponseWrapper<FormUrl>> getGoogleFormUrl(@Query("access_token") String accessToken);

    // Professional: schedule and working hours

    @GET("working-hours")
    Call<ResponseWrapper<List<WorkingHour>>> getProfessionalWorkingHours(
            @Query("term") String term,
            @Query("access_token") String accessToken,
            @Query("professional_id") String professionalId,
            @Query("page") int page);

    /**
     * Header token; page and results are always sent.
     */
    @GET("professionals/{id}/blocked-hours")
    Call<ResponseWrapper<List<WorkingHour>>> getPersonalWorkingHours(
            @Header("access_token") String accessToken,
            @Path("id") String professionalId,
            @Query("page") int page,
            @Query("results") int results);

    /**
     * type fills the path URL-encoded, so the caller's string chooses the subpath.
     */
    @FormUrlEncoded
    @POST("working-hours/{type}")
    Call<ResponseWrapper<WorkingHour>> createWorkingHour(
            @Path("type") String type,
            @FieldMap Map<String, String> params);

    /**
     * Same path as getPersonalWorkingHours, posted as a form.
     */
    @FormUrlEncoded
    @POST("professionals/{id}/blocked-hours")
    Call<ResponseWrapper<WorkingHour>> blockWorkingHours(
            @Header("access_token") String accessToken,
            @Path("id") String professionalId,
            @FieldMap Map<String, String> params);

    @DELETE("working-hours/{id}")
    Call<ResponseWrapper<WorkingHour>> deleteWorkingHour(
            @Path("id") String workingHourId,
            @Query("access_token") String accessToken);

    // Professional: subscriptions

    @GET("professionals/{id}/plan")
    Call<ResponseWrapper<ProfessionalPlan>> getProfessionalPlan(
            @Path("id") String professionalId,
            @Query("access_token") String accessToken);

    /**
     * Header token; data is a list of AvailableProfessionalPlans.
     */
    @GET("professionals/{id}/plans")
    Call<ResponseWrapper<List<AvailableProfessionalPlans>>> getAvailablePlans(
            @Header("access_token") String accessToken,
            @Path("id") String professionalId);

    /**
     * The professional id and the plan slug are two path values, filled by name.
     */
    @GET("professionals/{id}/plans/{slug}/estimate")
    Call<ResponseWrapper<PlanEstimate>> getPlanEstimate(
            @Header("access_token") String accessToken,
            @Path("id") String professionalId,
            @Path("slug") String planSlug);

    /**
     * getAddOnsForUpgrade uses the same path and adds plan_slug.
     */
    @GET("professionals/{id}/add-ons")
    Call<ResponseWrapper<List<PlanAddOns>>> getAddOns(
            @Path("id") String professionalId,
            @Query("access_token") String accessToken);

    /**
     * A null planSlug is left off the URL, which makes the request identical to getAddOns.
     */
    @GET("professionals/{id}/add-ons")
    Call<ResponseWrapper<List<PlanAddOns>>> getAddOnsForUpgrade(
            @Path("id") String professionalId,
            @Query("access_token") String accessToken,
            @Query("plan_slug") String planSlug);

    /**
     * slugs goes as one query string; how several slugs are combined is up to the caller.
     */
    @GET("professionals/{id}/add-ons/estimate")
    Call<ResponseWrapper<AddOnsEstimate>> getAddOnsPriceEstimate(
            @Header("access_token") String accessToken,
            @Path("id") String professionalId,
            @Query("slugs") String slugs);

    /**
     * The plan slug goes in the path and the add-on slugs as a query value.
     */
    @GET("professionals/{id}/plans/{slug}/upgrade-estimate")
    Call<ResponseWrapper<UpgradePriceEstimate>> getUpgradePriceEstimate(
            @Header("access_token") String accessToken,
            @Path("id") String professionalId,
            @Path("slug") String planSlug,
            @Query("slugs") String slugs);

    @GET("professionals/{id}/credits")
    Call<ResponseWrapper<ProfessionalCredits>> getProfessionalCredits(
            @Header("access_token") String accessToken,
            @Path("id") String professionalId);

    /**
     * slugs and credit_card_id are form fields; a null card id is left out of the body.
     */
    @FormUrlEncoded
    @POST("professionals/{id}/plans")
    Call<ResponseWrapper<ProfessionalPlan>> buySubscription(
            @Header("access_token") String accessToken,
            @Path("id") String professionalId,
            @Field("slugs") String slugs,
            @Field("credit_card_id") String creditCardId);

    /**
     * Same body as buySubscription, posted to the add-ons path.
     */
    @FormUrlEncoded
    @POST("professionals/{id}/add-ons")
    Call<ResponseWrapper<ProfessionalPlan>> buySubscriptionAddOns(
            @Header("access_token") String accessToken,
            @Path("id") String professionalId,
            @Field("slugs") String slugs,
            @Field("credit_card_id") String creditCardId);

    /**
     * Same body shape as buySubscription, with the plan slug also in the path.
     */
    @FormUrlEncoded
    @POST("professionals/{id}/plans/{slug}/upgrade")
    Call<ResponseWrapper<ProfessionalPlan>> upgradeSubscription(
            @Header("access_token") String accessToken,
            @Path("id") String professionalId,
            @Path("slug") String planSlug,
            @Field("slugs") String slugs,
            @Field("credit_card_id") String creditCardId);
}
