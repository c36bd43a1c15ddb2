/*
 * Shows the logged-in user's portrait, name and delivery details and lets them change the
 * portrait, password or delivery info, or log out. The user is read from the application-wide user
 * object into the user field, which click handlers check before acting. A portrait change runs as
 * a chain keyed by request codes: showDialog starts the gallery or camera, onActivityResult sends
 * the picked image to the system crop screen, and onFinishCropImg saves the cropped bitmap.
 * UpdPersonImgTask then uploads the file at UPLOAD_IMAGE_PATH, and onFinishUpLoad stores the
 * returned portrait URL and redraws it.
 */
package com.garvalin.maternalaid.psninfo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.AIDApplication;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.garvalin.maternalaid.bean.ExeResult;
import com.garvalin.maternalaid.bean.User;
import com.garvalin.maternalaid.net.HttpReqHelper;
import com.garvalin.maternalaid.service.DataService;
import com.garvalin.maternalaid.util.AppContext;
import com.garvalin.maternalaid.util.FileUtils;
import com.garvalin.maternalaid.util.InitImageviewConfig;
import com.garvalin.maternalaid.util.JETLog;
import com.garvalin.maternalaid.util.T;
import com.garvalin.maternalaid.widget.ExtRoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

import roboguice.inject.InjectView;

/**
 * 个人信息界面
 *
 */
public class PsnInfoActivity extends BaseToolbarRoboActivity {
    /**
     * Request codes are kept distinct so onActivityResult can tell which launched activity has
     * returned; each is passed to startActivityForResult in this class and matched in the same
     * switch.
     */
    private final static int MDYDELIVERYINFO_REQUEST_CODE = 3;// 修改配送信息
    private final static int IMG_CROP_REQUEST_CODE = 2;// 图片裁剪
    private final static int CAMERA_REQUEST_CODE = 1;// 相机拍照
    private static final int IMG_LOCALSELECT__REQUEST_CODE = 0; // 选择图片
    private final static String IMAGE_FILE_NAME = "faceImage.jpg";// 临时头像文件名称
    /**
     * The upload task only sends a file if one exists at this path, so the cropped bitmap saved
     * under IMAGE_FILE_NAME must end up here.
     */
    public final static String UPLOAD_IMAGE_PATH = AppContext.TEMP_FILE
            + IMAGE_FILE_NAME;

    @InjectView(tag = "iv_personalimage_psninfo")
    private ExtRoundImageView ivPersonImage;
    @InjectView(tag = "rl_mdypswd_psnfinfo")
    private RelativeLayout rlMdyPswd;
    @InjectView(tag = "rl_adddeliveryinfo_psninfo")
    private RelativeLayout rlAddDeliveryInfo;
    @InjectView(tag = "rl_mdydeliveryinfo_psninfo")
    private RelativeLayout rlMdyDeliveryInfo;
    @InjectView(tag = "rl_logout_psninfo")
    private RelativeLayout rlLoginout;
    @InjectView(tag = "tvusername_psninfo")
    private TextView tvUserName;
    @InjectView(tag = "tv_receiver_psninfo")
    private TextView tvReceiver;
    @InjectView(tag = "tv_contactphone_psninfo")
    private TextView tvContactPhone;
    @InjectView(tag = "tvaddress_psninfo")
    private TextView tvAddress;

    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * Null means no one is logged in; addListener then disables the portrait and add-delivery
     * rows, and the click handlers skip their actions.
     */
    private User user;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psninfo);
        setupViewAddListener(getResources().getString(R.string.psninfo));

        initBasicInfo();
    }

    @Override
    protected void preInit() {
        super.preInit();
        imageLoader = ImageLoader.getInstance();
        imageLoader = ImageLoader.getInstance();
        options = InitImageviewConfig
                .getImageOptions(R.mipmap.portrait_default);
        // addListener reads user before onCreate calls initBasicInfo
        user = AIDApplication.getInstance().getUser_2();
    }

    @Override
    protected void setupView(String title) {
        super.setupView(title);
    }

    /**
     * Re-reads the user from the application each time, so calling it again after the delivery
     * editor returns shows the updated details; with no user the views keep their layout defaults.
     */
    private void initBasicInfo() {
        user = AIDApplication.getInstance().getUser_2();
        if (user != null) {
            imageLoader.displayImage(user.portrait, ivPersonImage, options);
            if (TextUtils.isEmpty(user.user_name)) {
                tvUserName.setText("");
            } else {
                tvUserName.setText(user.user_name);
            }

            // With no delivery info only the "add" row is shown; otherwise only the "modify" row
            // is shown, filled with consignee, mobile and address. Empty fields are set to "" so
            // older text does not remain.
            if (user.delivery_info == null) {
                rlAddDeliveryInfo.setVisibility(View.VISIBLE);
                rlMdyDeliveryInfo.setVisibility(View.GONE);
            } else {
                rlAddDeliveryInfo.setVisibility(View.GONE);
                rlMdyDeliveryInfo.setVisibility(View.VISIBLE);

                if (TextUtils.isEmpty(user.delivery_info.consignee)) {
                    tvReceiver.setText("");
                } else {
                    tvReceiver.setText(user.delivery_info.consignee);
                }

                if (TextUtils.isEmpty(user.delivery_info.mobile)) {
                    tvContactPhone.setText("");
                } else {
                    tvContactPhone.setText(user.delivery_info.mobile);
                }

                if (TextUtils.isEmpty(user.delivery_info.address)) {
                    tvAddress.setText("");
                } else {
                    tvAddress.setText(user.delivery_info.address);
                }
            }
        }
    }

    /**
     * Order matters: index 0 is the gallery and index 1 is the camera, matching the which cases in
     * showDialog.
     */
    private String[] items = new String[] { "选择本地图片", "拍照" };

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        // Only RESULT_CANCELED is filtered out, so any other result code continues into the
        // switch.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case IMG_LOCALSELECT__REQUEST_CODE:// 本地相册
                    Uri uri = data.getData();
                    startPhotoZoom(uri);
                    break;
                case CAMERA_REQUEST_CODE:// 相机
                    if (FileUtils.hasSdcard()) {
                        // The camera returns no URI here, so the photo is found again by
                        // rebuilding the same external-storage path that showDialog passed as
                        // EXTRA_OUTPUT.
                        final File tempFile = new File(Environment
                                .getExternalStorageDirectory()
                                + File.separator
                                + IMAGE_FILE_NAME);
                        startPhotoZoom(Uri.fromFile(tempFile));
                    } else {
                        T.showShort(this, "未找到存储卡，无法存储照片！");
                    }
                    break;
                case IMG_CROP_REQUEST_CODE:// 图像裁剪
                    // The crop screen is asked for return-data, so the cropped bitmap arrives in
                    // the result Intent's extras.
                    if (data != null) {
                        onFinishCropImg(data);
                    }
                    break;
                case MDYDELIVERYINFO_REQUEST_CODE:
                    // 地址修改OK,需要修改该界面的地址
                    initBasicInfo();
                    break;
            }
        }
    }

    /**
     * Reloads the portrait from the URL just stored in the application user. When loading
     * completes, it swaps in a rounded copy from FileUtils.toRoundBitmap; if that returns null,
     * the image the loader set stays. The other loader callbacks do nothing.
     */
    public void reUpdatePortrait() {
        final User user_ = AIDApplication.getInstance().getUser_2();
        final String url = user_.portrait;
        imageLoader.displayImage(url, ivPersonImage, options,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(final String imageUri,
                                                 final View view) {
                    }

                    @Override
                    public void onLoadingFailed(final String imageUri,
                                                final View view, final FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(final String imageUri,
                                                  final View view, final Bitmap loadedImage) {
                        final Bitmap faceIconBtm = FileUtils
                                .toRoundBitmap(loadedImage);
                        if (faceIconBtm != null) {
                            ivPersonImage.setImageDrawable(new BitmapDrawable(
                                    faceIconBtm));
                        }
                    }

                    @Override
                    public void onLoadingCancelled(final String imageUri,
                                                   final View view) {
                    }
                });
    }

    @Override
    protected void addListener() {
        super.addListener();
        // Without a user, only the portrait and add-delivery rows are disabled; the
        // modify-delivery and password rows stay clickable, and their handlers check user
        // themselves.
        if (user == null) {
            ivPersonImage.setClickable(false);
            ivPersonImage.setEnabled(false);
            rlAddDeliveryInfo.setClickable(false);
            rlAddDeliveryInfo.setEnabled(false);
        } else {
            // The portrait picker is bound only when user_type is nonzero; for type 0 the image
            // has no click listener.
            if (user.user_type != 0) {
                ivPersonImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View arg0) {
                        showDialog();
                    }
                });
            }
        }

        rlMdyPswd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                if (user != null) {
                    toModifyPassword();// to 修改密码界面
                }
            }
        });
        rlAddDeliveryInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                toModifyDeliveryInfo();// to 修改配送信息界面
            }
        });
        rlMdyDeliveryInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                toModifyDeliveryInfo();// to 修改配送信息界面
            }
        });

        rlLoginout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                // Clears the stored login locally and closes this screen; no server call is made
                // here.
                AIDApplication.getInstance().clearLoginInfo();
                popupCurrActivity();
            }
        });
    }

    /**
     * Uses the cached user field, not a fresh read. The current delivery info is passed as the
     * "deliveryInfo" extra only when it exists, and the editor's result comes back under
     * MDYDELIVERYINFO_REQUEST_CODE, which refreshes the screen.
     */
    private void toModifyDeliveryInfo() {
        if (user != null) {
            final Intent intent = new Intent(this,
                    DeliveryInfoMdyActivity.class);
            if (user.delivery_info != null) {
                intent.putExtra("deliveryInfo", user.delivery_info);
            }
            startActivityForResult(intent, MDYDELIVERYINFO_REQUEST_CODE);
        }
    }

    private void toModifyPassword() {
        final Intent intent = new Intent(this, PswdModifyActivity.class);
        startActivity(intent);
    }

    /**
     * If no SD card is present, the camera is still started but without EXTRA_OUTPUT;
     * onActivityResult then shows the "no storage card" toast instead of cropping.
     */
    private void showDialog() {
        new AlertDialog.Builder(this).setTitle("设置头像").setItems(items,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                                        final int which) {
                        switch (which) {
                            case 0:
                                final Intent intentFromGallery = new Intent();
                                intentFromGallery.setType("image/*"); // 设置文件类型
                                intentFromGallery
                                        .setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(intentFromGallery,
                                        IMG_LOCALSELECT__REQUEST_CODE);
                                break;
                            case 1:
                                final Intent intentFromCapture = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                // 判断存储卡是否可以用，可用进行存储
                                if (FileUtils.hasSdcard()) {

                                    intentFromCapture.putExtra(
                                            MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(new File(Environment
                                                    .getExternalStorageDirectory(),
                                                    IMAGE_FILE_NAME)));
                                }

                                startActivityForResult(intentFromCapture,
                                        CAMERA_REQUEST_CODE);
                                break;
                            default:
                                break;
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog,
                                final int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * 剪切图片
     */
    public void startPhotoZoom(final Uri uri) {
        // Asks the system crop activity for a 1:1 crop scaled to 200 by 200 pixels. With
        // return-data true, the bitmap comes back in the "data" extra, which onFinishCropImg
        // reads.
        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, IMG_CROP_REQUEST_CODE);
    }

    /**
     * If the result has no extras, nothing happens and no message is shown. A failed save shows a
     * toast and stops before upload. Otherwise the upload task runs with getUserId_2() as its only
     * parameter.
     */
    private void onFinishCropImg(final Intent data) {
        final Bundle extras = data.getExtras();
        if (extras != null) {
            final String fileName = IMAGE_FILE_NAME;
            final Bitmap bitmap = (Bitmap) extras.getParcelable("data");
            final boolean isSuccess = FileUtils.saveBmpToSd(bitmap, fileName);
            if (!isSuccess) {
                T.showShort(this, "剪切图片保存失败");
            } else {
                final UpdPersonImgTask checkPortraitTask = new UpdPersonImgTask();
                checkPortraitTask.execute(getUserId_2());
            }
        }
    }

    private void onFinishUpLoad(final ExeResult result) {
        if (result != null) {
            // Code "1" marks success, and detail is treated as the new portrait URL: it is stored
            // in the application user and displayed. RESULT_OK is then set for the caller, and
            // reUpdatePortrait reloads the image in rounded form. Any other code shows the server
            // message.
            if ("1".equals(result.code)) {
                T.showShort(this, "修改成功");
                AIDApplication.getInstance().setUserPortraits(result.detail);
                imageLoader.displayImage(result.detail, ivPersonImage);
                setResult(RESULT_OK);
                reUpdatePortrait();
            } else {
                T.showShort(this, "修改失败:" + result.message);
            }
        } else {
            // A null result, which DataService.modifyUserInfo may return, gets a generic failure
            // toast.
            T.showShort(this, "修改失败");
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and pair the loading indicator's show
     * and dismiss around the background upload.
     */
    private class UpdPersonImgTask extends
            AsyncTask<String, Void, ExeResult> {
        @Override
        protected void onPreExecute() {
            showOnLoading();
        }

        @Override
        protected ExeResult doInBackground(final String... params) {
            final ExeResult exeResult = new ExeResult();
            ExeResult result = null;
            // A missing user id or a missing temp file is not sent; instead a local ExeResult with
            // code "0" and a message is returned. Because that code is not "1", onFinishUpLoad
            // reports a failure.
            if (params != null && params.length >= 1) {
                final File tmpFile = new File(UPLOAD_IMAGE_PATH);
                if (tmpFile.exists()) {
                    // Arguments are the absolute file path, the upload file name, the form field
                    // "portrait" and the MIME type image/jpeg.
                    final HttpReqHelper.PostFile file = new HttpReqHelper.PostFile(
                            tmpFile.getAbsolutePath(), IMAGE_FILE_NAME,
                            "portrait", "image/jpeg");
                    result = DataService.modifyUserInfo(params[0], null, null,
                            file);
                } else {
                    exeResult.code = "0";
                    exeResult.message = tmpFile.getAbsolutePath() + "上传的图片不存在";
                    result = exeResult;
                }
            } else {
                JETLog.d("UpdUserTask", "params is null or lost params");
                exeResult.code = "0";
                exeResult.message = "缺少参数";
                result = exeResult;
            }
            return result;
        }

        @Override
        protected void onPostExecute(final ExeResult result) {
            dismissOnLoading();
            onFinishUpLoad(result);
        }
    }
}
