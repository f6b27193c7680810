/*
 * Checks that the Retrofit instance from RestClient.setupRestClient turns a server JSON body into
 * a ResponseWrapper of Appointment, through the same response body converter Retrofit would use
 * for a call. No request is sent: the body is built in memory and converted directly. The asserts
 * cover renamed snake_case keys, nested objects, lists and the review check that depends on
 * published_review_ids.
 */
package com.priviro.services.network;

import com.priviro.services.model.Appointment;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

    /**
     * Keys differ from the model's field names (is_housecall, brand_name, address1, postal_code),
     * and new_server_field has no asserted counterpart; the test expects conversion not to fail on
     * it.
     */
    private static final String BOOKING = "{\"message\":\"ok\",\"total_count\":1,\"data\":{"
            + "\"_id\":\"b1\",\"start\":\"2018-03-05 14:30:00\",\"action\":1,\"is_housecall\":true,\"new_server_field\":[1,2],"
            + "\"professional\":{\"brand_name\":\"Lash Lab\",\"user_id\":\"u9\"},"
            + "\"address\":{\"_id\":\"a1\",\"address1\":\"1 Orchard Road\",\"postal_code\":\"238823\",\"latitude\":1.3},"
            + "\"services\":[{\"_id\":\"s1\",\"duration\":45,\"price_display\":\"$30\"}],"
            + "\"published_review_ids\":[]}}";

    @SuppressWarnings("unchecked")
    @Test
    public void readsServerJsonIntoModels() throws Exception {
        // Retrofit needs a base URL to be built; it is never contacted here.
        Retrofit retrofit = RestClient.setupRestClient("http://localhost/");
        // The generic wrapper type is built with the app's ObjectMapper type factory, so the
        // converter is asked for ResponseWrapper of Appointment rather than a raw wrapper.
        Type type = Utility.getObjectMapper().getTypeFactory().constructParametricType(ResponseWrapper.class, Appointment.class);

        ResponseWrapper<Appointment> wrapper = (ResponseWrapper<Appointment>) retrofit.responseBodyConverter(type, new Annotation[0])
                .convert(ResponseBody.create(MediaType.parse("application/json"), BOOKING));

        assertEquals(1, wrapper.totalCount);
        Appointment booking = wrapper.getData();
        assertEquals("b1", booking.id);
        assertEquals("2018-03-05 14:30:00", booking.start);
        assertTrue(booking.housecall);
        assertEquals("Lash Lab", booking.professional.brandname);
        assertEquals("1 Orchard Road", booking.address.address);
        assertEquals("238823", booking.address.postal);
        assertEquals(45, booking.services.get(0).duration);
        // With published_review_ids empty the booking needs a review; adding one id makes the
        // check false.
        assertTrue(booking.shouldNeedReview());
        booking.publishedReviewIds.add("r1");
        assertFalse(booking.shouldNeedReview());
    }
}
