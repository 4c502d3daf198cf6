package cn.teldanor.socialsec.client.activity;

/**
 * The capture screen for devices below API 14; it asks the camera app just as CameraActivity
 * does.
 */
public class CameraExActivity extends CameraActivity {
}
