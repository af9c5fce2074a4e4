/*
 * Builds an authentication input form and turns what the user enters back into login info.
 * createView inflates a shell layout, has controlBodyData fill its custom area with input views,
 * and then shows or hides a public checkbox according to publicMode. onCheckedChanged enables the
 * inputs only while that box is unchecked. getLoginInfo reads the entered values back through the
 * same controlBodyData, or returns null when public is chosen.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import Kmbt.mod.X.u.X.auth.tcpSocketLimited.controlData.controlBodyData;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.selectmfp.AuthDialogHelper.PrinterNames;

import jp.co.dalvolor.sdk.common.CustomizedLoginInfo;

/**
 * 認証情報を画面に表示し、インタラクションを管理するクラス
 *
 */
public class MfpSettingsView implements CompoundButton.OnCheckedChangeListener {
  
  private Context context;
  private PrinterNames mfpInfo;
  private controlBodyData controlData = null;
  private CustomizedLoginInfo loginInfo;
  private SettingsListener listener;

  /**
   * 認証レイアウトのインターフェース
   */
  public interface SettingsListener {
  }

  /**
   * 0 hides the public area; 2 shows the checkbox already checked with the inputs disabled; any
   * other value shows it unchecked.
   */
  private int publicMode = 0;

  /**
   * コンストラクタ
   * @param context コンテキスト
   * @param mfp MFPのダイアログ用情報
   * @param controlData 認証情報
   * @param loginInfo ログイン情報
   * @param listener 認証情報等を受け取るリスナー
   */
  public MfpSettingsView(Context context, PrinterNames mfp,
      controlBodyData controlData, CustomizedLoginInfo loginInfo,
      SettingsListener listener)
  {
    this.context = context;
    this.mfpInfo = mfp;
    this.controlData = controlData;
    this.loginInfo = loginInfo;
    this.listener = listener;
  }
  
  public LinearLayout createView (Context context, CustomizedLoginInfo cli) {
    LinearLayout ll = new LinearLayout(context);
    ll.setOrientation(LinearLayout.VERTICAL);
    
    // The inflater comes from the constructor's context, while the views themselves are built with
    // the context argument.
    LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    LinearLayout whole = (LinearLayout)inflater.inflate(
        R.layout.select_mfp_custom_settings_whole, null);
    ll.addView(whole);
    
    // 入力フォーム部分処理
    LinearLayout inputLayout = (LinearLayout) whole.findViewById(R.id.custom_area);
    
    // inputLayoutにBoxと値を追加
    if(cli != null) {
      // With login info, its screenInfo goes to getAllView as well; without it the views are built
      // from controlData alone.
      this.controlData.getAllView(inputLayout, context, cli.screenInfo);
    } else {
      this.controlData.getAllView(inputLayout, context);
    }
    
    // Public選択部分処理
    if (this.publicMode == 0) {
      // Public選択欄を非表示にする
      LinearLayout publicArea = (LinearLayout) whole.findViewById(R.id.public_area);
      publicArea.setVisibility(View.GONE);
    } else {
      CheckBox publicButton = (CheckBox) whole.findViewById(R.id.public_btn);
      
      // Publicを選択済みにし、入力を無効化する
      if (this.publicMode == 2) {
        publicButton.setChecked(true);
        this.controlData.enableControl(context, false);
      }
    }
    
    return ll;
  }
  
  /**
   * publicButtonの状態に応じて入力の有効/無効を切り替える
   */
  @Override
  public void onCheckedChanged(CompoundButton button, boolean checked) {
    // Checking the public box disables the inputs and unchecking it enables them again.
    this.controlData.enableControl(this.context, !checked);
  }
  
  /**
   * boxと値から認証情報を作成
   * @param view 認証情報の入力画面
   * @return customizedLoginInfo
   */
  public CustomizedLoginInfo getLoginInfo(View view) {
    CustomizedLoginInfo cli = null;
    
    // customizedLoginInfo作成
    CheckBox publicButton = (CheckBox) view.findViewById(R.id.public_btn);
    // Login info is built only when there is no public checkbox or it is disabled or unchecked; a
    // checked, enabled box makes this return null.
    if (publicButton == null || !publicButton.isEnabled()
        || !publicButton.isChecked()) {
      this.controlData.view2Value();
      cli = this.controlData.getCustomizedLoginInfo();
    }
    return cli;
  }
}
