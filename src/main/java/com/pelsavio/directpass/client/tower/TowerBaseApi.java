/*
 * Declares the Retrofit endpoints of the tower server for pass cards, folders, profile, master
 * password, log report and form filling. Retrofit generates the implementation.
 * TowerBaseClient.executeApi picks a method by API name and HTTP verb, and each method returns an
 * unexecuted Call whose body is converted to the named response bean.
 */
package com.pelsavio.directpass.client.tower;

import com.pelsavio.directpass.model.Folder;
import com.pelsavio.directpass.model.FolderListResponseBean;
import com.pelsavio.directpass.model.FolderResponseBean;
import com.pelsavio.directpass.model.FormFilling;
import com.pelsavio.directpass.model.FormFillingResponseBean;
import com.pelsavio.directpass.model.LogReportResponseBean;
import com.pelsavio.directpass.model.MasterPinBean;
import com.pelsavio.directpass.model.PasscardResponse;
import com.pelsavio.directpass.model.PasswordResponseBean;
import com.pelsavio.directpass.model.ProfileResponse;
import com.pelsavio.directpass.model.PureResponseBean;
import com.pelsavio.directpass.model.TowerInfoResponseBean;
import com.pelsavio.directpass.model.UserDataResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Every path starts with '/', so Retrofit resolves it against the host root of the base URL and
 * drops any path the base URL carries.
 */
public interface TowerBaseApi {

    @POST("/api/extension_passcard")
    Call<PasswordResponseBean> addPassCard(@Body UserDataResponse.DataBean.PasscardBean dataBean);

    @GET("/api/getTowerInfo")
    Call<TowerInfoResponseBean> getTowerInfo();

    /**
     * allowEmpty=1 is fixed in the path, so every list request sends it; getPassCard sends it too.
     */
    @GET("/api/extension_passcard?allowEmpty=1")
    Call<PasscardResponse> getPassCardList();

    @PUT("/api/extension_passcard/{id}")
    Call<PasswordResponseBean> updatePassCard(@Path("id") String passCardId, @Body UserDataResponse.DataBean.PasscardBean dataBean);

    @GET("/api/extension_passcard/{id}?allowEmpty=1")
    Call<PasswordResponseBean> getPassCard(@Path("id") String passCardId);

    @DELETE("/api/extension_passcard/{id}")
    Call<PasswordResponseBean> deletePassCard(@Path("id") String passCardId);

    @POST("/api/masterpassword/change")
    Call<PureResponseBean> changeMasterPassword(@Body MasterPinBean body);

    @POST("/api/folder")
    Call<FolderResponseBean> addFolder(@Body Folder dataBean);

    @GET("/api/folder")
    Call<FolderListResponseBean> getAllFolders();

    /**
     * Folder ids are ints while pass card ids are Strings, matching the casts in
     * TowerBaseClient.executeApi.
     */
    @GET("/api/folder/{id}")
    Call<FolderResponseBean> getFolder(@Path("id") int id);

    @PUT("/api/folder/{id}")
    Call<FolderResponseBean> updateFolder(@Path("id") int id, @Body Folder body);

    /**
     * Deleting a folder returns the folder list bean rather than a single folder.
     */
    @DELETE("/api/folder/{id}")
    Call<FolderListResponseBean> deleteFolder(@Path("id") int id);

    @GET("/api/extension_profile")
    Call<ProfileResponse> extensionProfile();

    /**
     * POST overload of the same path; executeApi picks it when the method is POST and casts target
     * to String.
     */
    @POST("/api/extension_profile")
    Call<ProfileResponse> extensionProfile(@Body String body);

    /**
     * A GET whose value travels in the filePath query parameter; Retrofit omits the parameter when
     * the value is null.
     */
    @GET("/api/logReport")
    Call<LogReportResponseBean> sendLog(@Query("filePath") String filePath);

    @PUT("/api/enableFormfilling")
    Call<FormFillingResponseBean> enableFormFilling(@Body FormFilling body);
}
