/*
 * Parcelable creator for NfcTagAnalyzeData: createFromParcel and newArray hand off to typed
 * helpers, which build an instance through its Parcel constructor or return an empty array of the
 * requested size.
 */
package eu.sellalin.ineoprint.ui.nfcutil;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * NFCタグ解析データ作成クラス
 *
 */
final class NfcTagAnalyzeDataCreator implements Parcelable.Creator {

  @Override
  public Object createFromParcel(Parcel source) {
    return createData(source);
  }

  @Override
  public Object[] newArray(int size) {
    return createArray(size);
  }

  /**
   * NfcTagAnalyzeData型の一次元配列作成
   *
   * @param size 配列のサイズ
   * @return 生成した配列
   */
  public NfcTagAnalyzeData[] createArray(int size) {
    return new NfcTagAnalyzeData[size];
  }

  /**
   * NfcTagAnalyzeDataのインスタンスを生成
   *
   * @param source ソース
   * @return 生成したNfcTagAnalyzeData
   */
  public NfcTagAnalyzeData createData(Parcel source) {
    return new NfcTagAnalyzeData(source);
  }
}
