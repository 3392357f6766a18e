/*
 * Registers the log-receive screen and its toast key, then shows a read-error message and finishes
 * at once, because the try block always throws.
 */
package com.alvotec.dadw.ui.log;

import android.os.Bundle;

import app.game.SaveManager;

import ui.history.BaseActivity;

/**
 * ログ受け取り画面
 *
 */
public class ReceiveActivity extends BaseActivity{

	/* (非 Javadoc)
	 * @see ui.history.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerScreen("ログ受け取り画面");
		SaveManager.registerToastKey("RA");

		try{
			throw new Exception("リリースビルドです。");
		}catch(Exception e){
			//なんらかのエラー
			SaveManager.showMessage("読み込みエラー");
			e.printStackTrace();
			finish();
			return;
		}
	}
}
