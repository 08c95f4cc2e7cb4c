/*
 * Handles the server's reply to the resource check started by LoginActivity.checkResourceUpdate. A
 * null reply offers a reconnect through RetryDialogListener. A 200 reply is compared with the
 * university code and version body saved in "SaveResourceInfo". On a match with the encrypted
 * files present, those files are loaded and QuaviFen starts. Otherwise the new pair is saved and a
 * ResourceDownloadTask runs, and other statuses end the flow here.
 */
package kr.co.rennovel.common.activity.main;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import app.resource.ImageTable;
import app.resource.xml.ResourceXmlLoader;
import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.AppState;
import kr.co.rennovel.common.lecture.AsyncXmlFetcher;
import kr.co.rennovel.common.model.ApiResponse;
import kr.co.rennovel.common.model.UnivList;
import kr.co.rennovel.lib.view.AlertDialogWrapper;

class ResourceCheckCallback implements AsyncXmlFetcher.Callback {
    /**
     * RetryDialogListener reads both fields to rerun the check for the same activity and
     * university.
     */
    final LoginActivity activity;
    final UnivList.UnivEntry univ;

    ResourceCheckCallback(LoginActivity activity, UnivList.UnivEntry univ) {
        this.activity = activity;
        this.univ = univ;
    }

    @Override
    public void onResult(ApiResponse result) {
        if (result == null) {
            final AlertDialogWrapper connectError = AlertDialogWrapper.createNotify(activity, AppConfig.messages.getText("alert_msg_07"));
            connectError.setPositiveButton(AppConfig.messages.getText("text_reconnect"));
            connectError.setNegativeButton(AppConfig.messages.getText("text_cancel"));
            connectError.setCallback(new RetryDialogListener(this));
            connectError.show();
            return;
        }

        if (result.getStatus() == 200) {
            SharedPreferences resourceSharedPreferences = activity.getSharedPreferences("SaveResourceInfo", Context.MODE_PRIVATE);
            String resUniv = "";
            String resDate = "";
            if (resourceSharedPreferences != null) {
                resUniv = resourceSharedPreferences.getString("resuniv", "");
                resDate = resourceSharedPreferences.getString("resdate", "");
            }

            String univId = univ.getUnivCode();
            UnivList.UnivEntry univInfo = AppState.getInstance().getServerConfig().findUnivByCode(univId);
            String dl = activity.getFilesDir().getAbsolutePath() + "/resource/images_enc.xml";
            File f = new File(dl);
            // Cached files are reused only when the saved university code and version body both
            // match this reply and images_enc.xml exists. Example: a saved "U1"/"v2" with reply
            // body "v3" triggers a download, as does a missing file. The new pair is saved before
            // the download, and a failed download clears it again.
            if (!(univId.equals(resUniv) && result.getBody().equals(resDate)) || !f.exists()) {
                if (resourceSharedPreferences != null) {
                    SharedPreferences.Editor editor = resourceSharedPreferences.edit();
                    editor.putString("resuniv", univId);
                    editor.putString("resdate", result.getBody());
                    editor.commit();
                }
                activity.new ResourceDownloadTask(univInfo).execute();
                return;
            }
            if (f.exists()) {
                AppConfig.images.source = ImageTable.ImageSource.FILES;
                String resourceDir = activity.getFilesDir().getAbsolutePath() + "/resource/";
                FileInputStream imageXml_dec = null, msgXml_dec = null, configXml_dec = null;
                try {
                    imageXml_dec = new FileInputStream(new File(resourceDir + "images_enc.xml"));
                    msgXml_dec = new FileInputStream(new File(resourceDir + "messages_enc.xml"));
                    configXml_dec = new FileInputStream(new File(resourceDir + "config_enc.xml"));

                    ResourceXmlLoader.loadImages(activity.context, imageXml_dec, AppConfig.images, true);
                    ResourceXmlLoader.loadMessages(activity.context, msgXml_dec, AppConfig.messages, true);
                    ResourceXmlLoader.loadStrings(activity.context, configXml_dec, AppConfig.config, true);
                    AppConfig.logger.debug("QuaviFen", "loginToQuaviFen  1");
                    activity.startQuaviFen();
                } catch (FileNotFoundException e) {
                    // A missing messages_enc.xml or config_enc.xml throws FileNotFoundException,
                    // which starts a fresh download instead.
                    e.printStackTrace();
                    activity.new ResourceDownloadTask(univInfo).execute();
                }
            } else {
                AppConfig.logger.debug("QuaviFen", "loginToQuaviFen  2");
                activity.startQuaviFen();
            }
        }
    }
}
