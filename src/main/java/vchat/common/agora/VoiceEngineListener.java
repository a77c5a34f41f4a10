package vchat.common.agora;

/** Hears who in the voice room channel starts or stops speaking (on the main thread). */
public interface VoiceEngineListener {
    void onSpeaking(long userId, boolean speaking);
}
