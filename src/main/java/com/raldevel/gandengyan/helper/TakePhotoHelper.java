/*
 * Lets the user pick a gallery image or take a photo, crops it to a 128x128 square, and reports
 * the saved file path as a JSON string to a listener. onShowImageSelect prepares two file names
 * and shows the chooser. The host activity must pass the chosen action's result into
 * onActivityResult, which moves from the camera or gallery step to the crop step and then writes
 * the cropped bitmap to tempFile. Every outcome, success or failure, goes through onBackPhoto,
 * which calls the listener with the stored callback id and then clears the instance, so a new
 * getClient and setTakePicListener are needed before the next selection.
 */
package com.raldevel.gandengyan.helper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TakePhotoHelper {
    private static TakePhotoHelper mTakePhotoHelper;
    private Activity mActivity;
    /**
     * tempFile receives the final cropped JPEG, while captureFile is where the camera app writes
     * the full photo before cropping.
     */
    private File tempFile, captureFile;
    private final String TAG = this.getClass().getSimpleName();
    private final String[] items = new String[] {  "选择本地图片", "拍照" };
    private final String IMAGE_UNSPECIFIED = "image/*";
    private final byte NONE = 0;//用来表示操作
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private final byte PHOTOHRAPH = 1;//拍照
    private final byte PHOTOZOOM = 2; //缩放
    private final byte PHOTORESOULT = 3;//结果
    /**
     * Zero means no selection is pending; onShowImageSelect refuses zero and onBackPhoto resets it
     * after reporting.
     */
    private int callbackId;
    private final String[] mPermissions = new String[] {  //权限
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private final String PIC_DIRECTORY = "/threeCards/";
    private onTakePicListener mTakePicListener;

    public interface onTakePicListener {
        public void onTakePic(int callbackId, String data);
    }

    //生成唯一实例
    public static TakePhotoHelper getClient(Activity activity) {
        if (mTakePhotoHelper == null) { //还没有创建对象
            synchronized (TakePhotoHelper.class) {  //加锁同步
                if (mTakePhotoHelper == null) { //加锁后再检查一遍
                    mTakePhotoHelper = new TakePhotoHelper(activity);
                    mTakePhotoHelper.init();
                }
            }
        }
        return mTakePhotoHelper;
    }

    private TakePhotoHelper(Activity activity) {
        this.mActivity = activity;
    }

    public void setTakePicListener(onTakePicListener takePicListener) {
        // A null listener is ignored, so this cannot clear an existing listener; only onDestroy
        // clears it.
        if (null != takePicListener)
            this.mTakePicListener = takePicListener;
    }

    private void init() {
    }

    //模态弹出对话框选择列表
    public void onShowImageSelect(int callbackId) {
        // Without the storage permission, or with a zero callback id, nothing happens and the
        // listener is not called.
        if (hasPermissions() && 0 != callbackId) {
            this.callbackId = callbackId;
            // Files go under the external storage folder when it is mounted, otherwise into the
            // app cache directory; only the external folder case creates missing directories.
            if (hasSdcard()) {
                String savePath = Environment.getExternalStorageDirectory()
                        + PIC_DIRECTORY;
                File file = new File(savePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                tempFile = new File(savePath + getPhotoFileName(""));
                // Both names usually share one timestamp to the second, so the _c suffix is what
                // keeps the camera file apart from the cropped result.
                captureFile = new File(savePath + getPhotoFileName("_c"));
            } else {
                tempFile = new File(mActivity.getCacheDir(), getPhotoFileName(""));
                captureFile = new File(mActivity.getCacheDir(), getPhotoFileName("_c"));
            }
            new AlertDialog.Builder(mActivity)
                    .setTitle("设置头像")
                    .setItems(items, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int index) {
                            switch (index) {
                                case 0: //选择本地图片
                                    Intent in = new Intent(Intent.ACTION_PICK);
                                    in.setDataAndType(Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                                    mActivity.startActivityForResult(in, PHOTOZOOM);
                                    break;
                                case 1: //拍照
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // The camera writes to captureFile rather than returning the
                                    // image, which is why onActivityResult crops from that file.
                                    Uri outputFileUri = Uri.fromFile(captureFile);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                                    mActivity.startActivityForResult(intent, PHOTOHRAPH);
                                    break;
                                default:
                                    break;
                            }
                        }
                    })
                    .setNegativeButton("取消", new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            onBackPhoto("");
                        }
                    }).show();
        }
    }

    private boolean hasPermissions() {
        for (String permission : mPermissions) {
            if (!hasPermission(permission)) {
                Toast.makeText(mActivity.getBaseContext(), "请检查" + this.getClass().getSimpleName() + "类所需要的权限", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    private boolean hasPermission(String permName) {
        return mActivity.getPackageManager().checkPermission(permName, mActivity.getApplication().getPackageName()) ==
                PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Builds the name from a literal headimg prefix, the date and time to the second, the given
     * suffix and a .jpg extension.
     */
    private String getPhotoFileName(String su) {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'headimg'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + su + ".jpg";
    }

    //进行图片裁减
    private void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 128);
        intent.putExtra("outputY", 128);
        // return-data asks the crop activity to put the bitmap in the result extras under data,
        // which the PHOTORESOULT branch reads.
        intent.putExtra("return-data", true);
        mActivity.startActivityForResult(intent, PHOTORESOULT);
    }

    //将选中的图片的路径传递给lua
    private void onBackPhoto(String path) {
        // An empty or null path yields success false with an empty filepath; otherwise the path is
        // placed between the quotes unchanged.
        String strResultJson = TextUtils.isEmpty(path) ?
                "{\"success\":false,\"filepath\":\"\"}" :
                "{\"success\":true,\"filepath\":\"" +  path + "\"}";

        if (null != mTakePicListener) {
            mTakePicListener.onTakePic(callbackId, strResultJson);
        }

        // Reset before onDestroy, which also removes the listener and the static instance, so each
        // report ends this helper.
        callbackId = 0;
        onDestroy();
    }

    //Acticity生命周期接口
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel on any request code reports failure; other result codes go on to the
        // request-code checks below, and unlisted codes are ignored.
        if (resultCode == Activity.RESULT_CANCELED) { //取消选择
            onBackPhoto("");
        } else {
            if (requestCode == PHOTOHRAPH) {//拍摄
                // Cropping from captureFile is tried only while external storage is mounted;
                // otherwise a toast is shown and failure is reported.
                if(hasSdcard()){
                    try {
                        startPhotoZoom(Uri.fromFile(captureFile));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mActivity.getBaseContext(), "当前内存不足，无法存储照片！", Toast.LENGTH_LONG).show();
                        onBackPhoto("");
                    }
                }else{
                    Toast.makeText(mActivity.getBaseContext(), "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
                    onBackPhoto("");
                }
            }
            // A gallery result with no data is neither cropped nor reported.
            if (requestCode == PHOTOZOOM && data != null) {//缩放
                startPhotoZoom(data.getData());
            }
            // A crop result without extras or without a data bitmap ends with no listener call.
            if (requestCode == PHOTORESOULT && data != null) {//保存
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap photo = extras.getParcelable("data");
                    if (photo != null) {
                        try {
                            // A failed write reports failure.
                            FileOutputStream fos = new FileOutputStream(tempFile);
                            photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.close();
                            onBackPhoto(tempFile.getPath());
                        } catch (Exception e) {
                            e.printStackTrace();
                            onBackPhoto("");
                        }
                    }
                }
            }
        }
    }

    public void onDestroy() {
        mTakePhotoHelper = null;
        tempFile = null;
        captureFile = null;
        mTakePicListener = null;
        mActivity = null;
    }
}
