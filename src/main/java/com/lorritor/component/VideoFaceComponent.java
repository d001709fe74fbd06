package com.lorritor.component;

/**
 * Video liveness (LivenessPresenter): the text the user reads in the video, sent as valid_code,
 * and the levels (1 strict to 3 lenient) the server judges with.
 */
public class VideoFaceComponent extends AuthComponent {

    public static final Creator<VideoFaceComponent> CREATOR = creator(VideoFaceComponent.class);

    private final String textInfo;
    /**
     * Both levels start at the middle value, 2, and this class has no setter for them.
     */
    private int hackLevel = 2;
    private int voiceLevel = 2;

    public VideoFaceComponent(String textInfo) {
        this.textInfo = textInfo;
    }

    public String getTextInfo() {
        return textInfo;
    }

    public int getHackLevel() {
        return hackLevel;
    }

    public int getVoiceLevel() {
        return voiceLevel;
    }
}
