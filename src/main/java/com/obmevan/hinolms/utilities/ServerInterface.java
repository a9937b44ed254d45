/*
 * Declares the backend endpoints for Retrofit, which generates the implementation at runtime. Each
 * method returns a Call that the caller must execute or enqueue. getToken sends Credentials and
 * receives a Login. The other calls take an Authorization header value from the caller, which
 * ServerHelper builds as token plus the stored token. uploadPicture sends a raw RequestBody, and
 * its Content-Disposition header names the file picture.jpg.
 */
package com.obmevan.hinolms.utilities;

import com.obmevan.hinolms.models.CourseSignature;
import com.obmevan.hinolms.models.Login;
import com.obmevan.hinolms.models.Module;
import com.obmevan.hinolms.models.Resource;
import com.obmevan.hinolms.models.ResourceSignature;
import com.obmevan.hinolms.models.user.Credentials;

import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;

//Retrofit API definition
public interface ServerInterface {
    //Get new authentication token
    @Headers("Content-type: application/json")
    @POST("/auth/issue/")
    Call<Login> getToken(@Body Credentials credentials);

    /**
     * Call<Void> discards any response body, so callers can act only on the status and on failure.
     */
    @Headers("Content-type: application/json")
    @POST("/auth/logout/")
    Call<Void> logout(@Header("Authorization") String authorization);

    /**
     * The Gson converter serializes this raw HashMap into a JSON object of its entries, and the
     * HashMap bodies of the signature calls below are sent the same way.
     */
    @Headers("Content-type: application/json")
    @POST("/auth/feedback/")
    Call<Void> sendFeedback(@Header("Authorization") String authorization, @Body HashMap feedback);

    //Get user profile information
    @GET("/auth/profile/")
    @Headers("Content-type: application/json")
    Call<Login> getProfile(@Header("Authorization") String authorization);


    //Get course modules
    @GET("/courses/modules/")
    @Headers("Content-type: application/json")
    Call<List<Module>> getModules(@Header("Authorization") String authorization);

    //Get course signature
    @Headers("Content-type: application/json")
    @POST("/courses/course_signature/")
    Call<CourseSignature> getCourseSignature(@Header("Authorization") String authorization,
                                             @Body HashMap body);

    //Get course resources
    @GET("/courses/resources/")
    @Headers("Content-type: application/json")
    Call<List<Resource>> getResources(@Header("Authorization") String authorization);

    //Get presigned resource
    @Headers("Content-type: application/json")
    @POST("/courses/resource_presigned/")
    Call<ResourceSignature> getSignedResource(@Header("Authorization") String authorization,
                                              @Body HashMap body);

    //Upload profile picture
    @Headers("Content-Disposition: attachment; filename=picture.jpg")
    @PUT("/auth/upload_profile/")
    Call<Void> uploadPicture(@Header("Authorization") String authorization, @Body RequestBody body);
}
