/*
 * Holds the offerwall's default texts in one process-wide instance. Every field is a public
 * mutable string, so a change made through getInstance() shows to every later reader.
 */
package com.igaworks.adpopcorn;

/**
 * The texts that the offerwall's screens show; the app may change any of them before a screen opens.
 */
public class AppSession {
    private static AppSession instance;

    /**
     * Lazy and synchronized, so concurrent first calls still create one instance; it is never
     * reset, so changed texts last for the life of the process.
     */
    public static synchronized AppSession getInstance() {
        if (instance == null) instance = new AppSession();
        return instance;
    }

    public String userLabel = "회원";
    public String titleText = "자주 묻는 질문";
    public String messageText = "리워드가 지급되지 않았다면 문의하기를 눌러 주세요";
    public String linkText = "문의하기";
    public String buttonText = "확인";
    public String positiveButtonText = "참여하기";
    public String negativeButtonText = "닫기";
    public String participateText = "참여하고 리워드 받기";
    public String descriptionTitle = "참여 방법";
    public String defaultDescription = "안내에 따라 참여하면 리워드가 지급됩니다.";
    public String detailTitle = "상세 정보";
    public String defaultDetailInfo = "참여 조건을 확인해 주세요.";
    public String infoTitle = "참여 안내";
    public String infoDescription = "참여 완료 후 리워드가 지급됩니다.";
    public String importantTitle = "유의 사항";
    public String importantInfo = "이미 참여한 이력이 있으면 리워드가 지급되지 않습니다.";
    public String importantInfoCommonPoint = "포인트는 참여 확인 후 적립됩니다.";
    public String subjectTitle = "참여 대상";
    public String oneStoreSubjectTitle = "적립 대상";
    public String oneStoreSubjectSuffix = "원 이상 결제";
    public String stepLabel = "참여 단계";
    public String rewardUnitSuffix = " 적립";
    /**
     * These format strings take one argument through String.format's %s.
     */
    public String rewardButtonFormat = "%s 받기";
    public String pointRewardFormat = "%s 적립";
    public String feedDetailStep1 = "1. 참여하기를 누릅니다";
    public String feedDetailStep2 = "2. 안내된 조건을 완료합니다";
    public String feedDetailStep3 = "3. 리워드가 지급됩니다";
    public String guideText1 = "참여 조건을 모두 완료해 주세요";
    public String guideText2 = "완료 후 앱으로 돌아와 주세요";
    public String guideText3 = "리워드는 자동으로 지급됩니다";
}
