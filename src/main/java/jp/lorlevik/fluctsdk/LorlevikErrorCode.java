package jp.lorlevik.fluctsdk;

/**
 * 広告の読み込み・再生に失敗した理由
 */
public enum LorlevikErrorCode {
    /**
     * 広告サーバーやアドネットワークから広告を読み込めなかった
     */
    LOAD_FAILED,
    /**
     * 広告枠グループID・広告枠ID・広告サイズなどの設定が正しくない
     */
    WRONG_CONFIGURATION,
    /**
     * 表示できる広告がない
     */
    NO_ADS,
    /**
     * 読み込んだ広告の有効期限が切れた
     */
    EXPIRED,
    /**
     * 動画を再生できなかった
     */
    VIDEO_PLAY_FAILED,
    /**
     * 子供向けの配信に Google Play が認定していないアドネットワーク
     */
    NOT_CERTIFIED_ADNETWORK_BY_GOOGLE_PLAY
}
