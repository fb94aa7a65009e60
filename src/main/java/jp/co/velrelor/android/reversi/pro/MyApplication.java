package jp.co.velrelor.android.reversi.pro;

import android.app.Application;

/**
 * Application下位類
 */
public class MyApplication extends Application {

}
