/*
 * Main game activity that covers the screen with a launch image, tracks the battery percentage and
 * runs a pick-or-shoot, crop and save flow for a square picture. The launch image goes on the
 * second of three triggers: a 2.5 s timer, gameStart and a 15 s timer. Camera and gallery results
 * are passed to the crop screen through onActivityResult. The cropped bitmap is written to the
 * cache path and reported to JavaBridge.onImageSaved. The camera path and crop width survive
 * recreation through the saved instance state.
 */
package com.zz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppBaseActivity extends Cocos2dxActivity
{

    /**
     * Set in onCreate, so getInstance returns the most recently created activity, or null before
     * any.
     */
    private static AppBaseActivity _instance = null;

    public static AppBaseActivity getInstance()
    {
        return _instance;
    }

    private ImageView m_launchImage = null;
    /**
     * Stays false until one removal attempt has armed it; removeLaunchImage removes the image only
     * once this is true.
     */
    private boolean m_launchCanRemove = false;

    private String m_power = "";
    private BroadcastReceiver batteryReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        _instance = this;
        super.onCreate(savedInstanceState);
        // A camera opened before the activity was recreated still writes to the kept path.
        if (savedInstanceState != null) {
            m_camera_path = savedInstanceState.getString("m_camera_path");
            m_width = savedInstanceState.getInt("m_width", m_width);
        }

        // 加入启动界面
        addLaunchImage();

        // If addLaunchImage found no mFrameLayout or no "launch" drawable or mipmap, no image
        // exists and every removal trigger returns at once.
        delayRemove();

        // 获取手机电量信息
        monitorBatteryState();
    }

    private void delayRemove()
    {
        // Resetting the flag means the first trigger after this point only arms removal.
        m_launchCanRemove = false;
        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                removeLaunchImage();
            }
        }, 2500);

        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                removeLaunchImage();
            }
        }, 15000);
    }

    public void removeLaunchImage()
    {
        if (m_launchImage == null) return;

        // Example: gameStart at 1 s arms the flag and the 2.5 s timer removes the image; without
        // gameStart, the 2.5 s timer arms it and the 15 s timer removes it.
        if (false == m_launchCanRemove)
        {
            m_launchCanRemove = true;
            return;
        }

        // The view is detached on the UI thread whichever thread calls this, and the field is
        // cleared only once the view is gone.
        this.runOnUiThread(new Runnable()
        {
            public void run()
            {
                mFrameLayout.removeView(m_launchImage);
                m_launchImage = null;
            }
        });
    }

    private void addLaunchImage()
    {
        if (m_launchImage != null) return;

        if (mFrameLayout == null) return;

        Bitmap bitmap = getRes("launch", 0);
        if (null == bitmap) return;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(	LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        m_launchImage = new ImageView(this);
        m_launchImage.setScaleType(ImageView.ScaleType.FIT_XY);
        m_launchImage.setLayoutParams(params);
        m_launchImage.setImageBitmap(bitmap);
        mFrameLayout.addView(m_launchImage);
    }

    /**
     * Looks the name up as a drawable first and as a mipmap second, returning null when neither
     * exists. It rotates by the angle modulo 360, so 450 becomes 90, while 0 or 360 returns the
     * decoded bitmap unrotated.
     */
    public Bitmap getRes(String name, int rotation)
    {
        ApplicationInfo appInfo = getApplicationInfo();
        int drawableId = getResources().getIdentifier(name, "drawable",	appInfo.packageName);
        if (drawableId == 0)
        {
            drawableId = getResources().getIdentifier(name, "mipmap", appInfo.packageName);
            if (drawableId == 0) return null;
        }

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawableId);
        if (rotation % 360 != 0)
        {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation % 360);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved so that a crop started after a camera shot still reads the right file and width
        // after recreation.
        outState.putString("m_camera_path", m_camera_path);
        outState.putInt("m_width", m_width);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(batteryReceiver);
    }

    protected void monitorBatteryState()
    {
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    int level = intent.getIntExtra("level", 0);
                    int scale = intent.getIntExtra("scale", 100);
                    // Integer percentage: level 45 of scale 100 gives "45", and level 1 of scale 3
                    // gives "33".
                    m_power = String.valueOf(level * 100 / scale);
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        // ACTION_BATTERY_CHANGED is sticky, so registering also delivers the current battery state
        // at once.
        registerReceiver(batteryReceiver, filter);
    }

    /**
     * Both arguments are ignored; returns the last stored percentage, or an empty string before
     * any battery broadcast.
     */
    public String getBatteryLevel(String args1, String args2)
    {
        return m_power;
    }

    public String gameStart(String args1, String args2)
    {
        removeLaunchImage();
        return "";
    }

    private String m_camera_path = null;
    private int m_width = 100;

    /**
     * Returns "0" once the gallery picker is launched and "1" when the width is not an integer.
     * Zero or negative widths keep the previous width, so "0" with a stored 200 still crops to
     * 200x200.
     */
    public String doOpenPhoto(String _width, String args2)
    {
        try
        {
            int width = Integer.parseInt(_width);
            if (width > 0) m_width = width;

            Intent innerIntent = new Intent(Intent.ACTION_PICK); // 系统自带相册
            innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
            startActivityForResult(innerIntent, REQUEST_CODE_GETIMAGE_SDCARD);
            return "0";
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        return "1";
    }

    /**
     * Follows the same width and return rules as doOpenPhoto; the photo path is a timestamped
     * img_<millis>.jpg under JavaBridge's writable path, kept for the crop step.
     */
    public String doOpenCamera(String _width, String args2)
    {
        try
        {
            int width = Integer.parseInt(_width);
            if (width > 0) m_width = width;

            String imageName = "img_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
            m_camera_path = JavaBridge.getWritablePath(null, null) + imageName;

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write to that file instead of returning the image,
            // which is why the result handler crops the stored path.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile( new File(m_camera_path)));
            startActivityForResult(intent, REQUEST_CODE_GETIMAGE_CAMERA);
            return "0";
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        return "1";
    }

    // 请求Gallery程序
    private static final int REQUEST_CODE_GETIMAGE_CAMERA 	= 1;
    private static final int REQUEST_CODE_GETIMAGE_SDCARD 	= 2;
    private static final int REQUEST_CODE_GETIMAGE_RESULT 	= 3;
    private static final String IMAGE_UNSPECIFIED = "image/*";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results from any request end the flow silently.
        if (resultCode != RESULT_OK) return;

        if(requestCode == REQUEST_CODE_GETIMAGE_CAMERA)
        {
            startPhotoZoom(Uri.fromFile(new File(m_camera_path)));
        }
        else if(requestCode == REQUEST_CODE_GETIMAGE_SDCARD)
        {
            if(data == null || data.getData() == null) return;
            startPhotoZoom(data.getData());
        }
        else if(requestCode == REQUEST_CODE_GETIMAGE_RESULT)
        {
            try
            {
                // Because startPhotoZoom asks for return-data, the crop screen returns the cropped
                // bitmap in the "data" extra.
                Bundle extras = data.getExtras();
                if (extras != null)
                {
                    ByteArrayOutputStream photoBAOS = new ByteArrayOutputStream();

                    Bitmap photo = extras.getParcelable("data");
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, photoBAOS);
                    // Each crop overwrites the same custom_head.jpg; if any step here throws, the
                    // exception is printed and nothing is reported.
                    String temp_path = JavaBridge.getCachePath("", "") + "custom_head.jpg";
                    saveMyBitmap(temp_path, photo);
                    JavaBridge.onImageSaved(temp_path);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private void startPhotoZoom(Uri uri)
    {
        // Asks the crop action for a 1:1 crop scaled to m_width on each side, so width 200 gives a
        // 200x200 bitmap, answered under REQUEST_CODE_GETIMAGE_RESULT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", m_width);
        intent.putExtra("outputY", m_width);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CODE_GETIMAGE_RESULT);
    }

    /**
     * Writes the bitmap as a JPEG at quality 100, creating the file first and replacing its
     * contents; a failed create is ignored, and open, flush or close failures are printed.
     */
    public void saveMyBitmap(String filePath, Bitmap bitmap)
    {
        File file = new File(filePath);
        try
        {
            file.createNewFile();
        }
        catch (IOException e1)
        {
        }
        FileOutputStream fOut = null;
        try
        {
            fOut = new FileOutputStream(file);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        try
        {
            fOut.flush();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        try
        {
            fOut.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

}
