/*
 * Reads text aloud for a dictionary direction. It prefers the on-device TextToSpeech engine when
 * that engine offers a full language and country match, and otherwise falls back to a remote voice
 * chosen from the direction's locale code. The engine reports readiness through onInit and
 * progress through the listener methods, which can arrive off the UI thread. These callbacks share
 * the volatile isPlaying flag with the play-button animation, which loops until the flag clears.
 * speak is the entry point, each call stores the button and icon color for the callbacks, and
 * shutdown releases the engine.
 */
package com.milenex.ref.grkodrus.free;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;

public class TextToSpeaker extends UtteranceProgressListener implements TextToSpeech.OnInitListener {

    private f.a.a speaker;
    private TextToSpeech tts;
    private Activity activity;
    private MyApplication app;
    /**
     * Written by engine and remote callbacks and read by animation callbacks on the UI thread,
     * hence volatile; it ends the icon loop and makes a repeated local call stop speech.
     */
    private volatile Boolean isPlaying = false;
    private Boolean whiteIcons = true;
    /**
     * False until onInit reports success, so speech requested right after construction finds no
     * local locale.
     */
    private Boolean ttsReady = false;
    private ImageButton button;
    private NetworkUtils networkUtils;

    public TextToSpeaker(MyApplication myApplication, Activity mainActivity, NetworkUtils nUtils) {
        app = myApplication;
        activity = mainActivity;
        networkUtils = nUtils;
        // The engine starts up asynchronously and calls onInit on this object later.
        tts = new TextToSpeech(app, this);
        tts.setOnUtteranceProgressListener(this);
    }

    /**
     * One cycle fades to 0.4 with the mute icon, to 0.7 with volume-down and to full with
     * volume-up, 220 ms each, then repeats while isPlaying holds. Whenever the flag is false at a
     * stage end, it restores volume-up at full opacity and stops.
     */
    private void animateVolumeIcon() {
        button.animate().alpha(0.4f).setDuration(220).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                //after fading to 0.4 set mute icon
                if (whiteIcons) {
                    button.setImageResource(R.drawable.ic_volume_mute_white_36dp);
                } else {
                    button.setImageResource(R.drawable.ic_volume_mute_black_36dp);
                }

                //fade to 0.7 while still playing
                if (isPlaying) {
                    button.animate().alpha(0.7f).setDuration(220).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            //after fading to 0.7 set volume down icon
                            if (whiteIcons) {
                                button.setImageResource(R.drawable.ic_volume_down_white_36dp);
                            } else {
                                button.setImageResource(R.drawable.ic_volume_down_black_36dp);
                            }

                            //fade to full opacity (if still playing)
                            if (isPlaying) {
                                button.animate().alpha(1.0f).setDuration(220).setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        //after fading in set full volume icon and repeat while playing
                                        if (whiteIcons) {
                                            button.setImageResource(R.drawable.ic_volume_up_white_36dp);
                                        } else {
                                            button.setImageResource(R.drawable.ic_volume_up_black_36dp);
                                        }
                                        button.setAlpha(1f);
                                        if (isPlaying) {
                                            animateVolumeIcon();
                                        }

                                    }
                                });
                            } else {
                                if (whiteIcons) {
                                    button.setImageResource(R.drawable.ic_volume_up_white_36dp);
                                } else {
                                    button.setImageResource(R.drawable.ic_volume_up_black_36dp);
                                }
                                button.setAlpha(1f);
                            }


                        }
                    });
                } else {
                    if (whiteIcons) {
                        button.setImageResource(R.drawable.ic_volume_up_white_36dp);
                    } else {
                        button.setImageResource(R.drawable.ic_volume_up_black_36dp);
                    }
                    button.setAlpha(1f);
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void speakWithId(String text) {
        // The instance hash code is the utterance id the progress callbacks receive; QUEUE_FLUSH
        // drops any speech still queued.
        String utteranceId = hashCode() + "";
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
    }

    private void speakLegacy(String text) {
        HashMap<String, String> params = new HashMap<String, String>();
        // An utterance id is set because the engine calls the progress listener only for
        // utterances that carry one.
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
    }

    public Locale getLocale(int direction) {
        // Direction 0 is treated as direction 1, as in every method here that takes a direction.
        if (direction == 0) direction = 1;

        if (!ttsReady) {
            return null;
        }
        if (app.isReference){
            return null;
        }
        Locale deflocale = null;
        Locale[] locales;
        String locstr;
        if (direction == 1) {
            locstr = app.getString(R.string.direction1locale).toLowerCase();
        } else {
            locstr = app.getString(R.string.direction2locale).toLowerCase();
        }

        // The first pass matches the locale code against locale languages, ignoring case, and
        // accepts only locales the engine supports with country. The loop never breaks, so the
        // last match wins. The country pass below runs only when no language matched.
        Boolean found = false;
        locales = Locale.getAvailableLocales();
        for (Locale loc : locales) {
            if (loc.getLanguage().toLowerCase().equals(locstr)) {
                if (tts.isLanguageAvailable(loc) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                    found = true;
                    deflocale = loc;
                }
            }

        }

        if (!found) {
            for (Locale loc : locales) {
                if (loc.getCountry().toLowerCase().equals(locstr)) {
                    if (tts.isLanguageAvailable(loc) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                        deflocale = loc;
                    }
                }

            }
        }

        return deflocale;
    }

    public String getVoiceName(int direction){
        if (direction == 0) direction = 1;

        String code = "none";
        if (app.isReference){
            return "none";
        }
        String locstr;
        if (direction == 1) {
            locstr = app.getString(R.string.direction1locale);
        } else {
            locstr = app.getString(R.string.direction2locale);
        }
        // Codes are compared case-sensitively as written in the resource, unlike getLocale.
        // Several codes share a voice, e.g. ZH and CN both give chchinesefemale, and an unlisted
        // code leaves "none".
        if (locstr.equals("EN")){code = "ukenglishfemale";}
        if (locstr.equals("ES")){code = "eurspanishfemale";}
        if (locstr.equals("ZH")){code = "chchinesefemale";}
        if (locstr.equals("CN")){code = "chchinesefemale";}
        if (locstr.equals("HK")){code = "hkchinesefemale";}
        if (locstr.equals("TW")){code = "twchinesefemale";}
        if (locstr.equals("JP")){code = "jpjapanesefemale";}
        if (locstr.equals("JA")){code = "jpjapanesefemale";}
        if (locstr.equals("KO")){code = "krkoreanfemale";}
        if (locstr.equals("HU")){code = "huhungarianfemale";}
        if (locstr.equals("PT")){code = "eurportuguesefemale";}
        if (locstr.equals("BR")){code = "brportuguesefemale";}
        if (locstr.equals("CZ")){code = "eurczechfemale";}
        if (locstr.equals("CS")){code = "eurczechfemale";}
        if (locstr.equals("DA")){code = "eurdanishfemale";}
        if (locstr.equals("FI")){code = "eurfinnishfemale";}
        if (locstr.equals("FR")){code = "eurfrenchfemale";}
        if (locstr.equals("NO")){code = "eurnorwegianfemale";}
        if (locstr.equals("PL")){code = "eurpolishfemale";}
        if (locstr.equals("NL")){code = "eurdutchfemale";}
        if (locstr.equals("IT")){code = "euritalianfemale";}
        if (locstr.equals("EL")){code = "eurgreekfemale";}
        if (locstr.equals("TR")){code = "eurturkishfemale";}
        if (locstr.equals("DE")){code = "eurgermanfemale";}
        if (locstr.equals("RU")){code = "rurussianfemale";}
        if (locstr.equals("AR")){code = "arabicmale";}
        if (locstr.equals("SV")){code = "swswedishfemale";}
        if (locstr.equals("CA")){code = "eurcatalanfemale";}

        return code;
    }

    /**
     * Returns true if speech can be used for the specified direction (both locale and remote values)
     */
    public Boolean isSpeechAvailable(int direction) {
        if (direction == 0) direction = 1;

        // The local check comes first; the remote check only tests for a known voice name, not for
        // network access.
        if (isLocaleAvailable(direction)) return true;
        if (isVoiceAvailable(direction)) return true;

        return false;
    }

    /**
     * Returns true if local locale can be used
     */
    public Boolean isLocaleAvailable(int direction) {
        if (direction == 0) direction = 1;

        if (getLocale(direction) == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true if remote voice can be used
     */
    public Boolean isVoiceAvailable(int direction) {
        if (direction == 0) direction = 1;

        if (getVoiceName(direction).equals("none")){
            return false;
        } else {
            return true;
        }
    }

    /**
     * Each call assigns speaker from f.a.a.n(activity) and registers a callback: d sets isPlaying,
     * the others clear it, and c also shows the playback-failed message. If f.a.d.b_2 is thrown,
     * the invalid-key message is shown and isPlaying is cleared.
     */
    public void speakOnline(String voice){

        try{
            speaker = f.a.a.n(activity);
            speaker.p(new f.a.b_2() {
                @Override public void b() {
                    isPlaying = false;
                }
                @Override public void c(Exception e) {
                    isPlaying = false;
                    Toast.makeText(app,app.getString(R.string.playfailed),Toast.LENGTH_SHORT).show();
                }
                @Override public void d() {
                    isPlaying = true;
                }
                @Override public void e() {
                    isPlaying = false;
                }
                @Override public void f() {
                    isPlaying = false;
                }
            });
            speaker.q(voice);
        }catch (f.a.d.b_2 noApiKey) {
            Toast.makeText(app,app.getString(R.string.invalidapikey),Toast.LENGTH_SHORT).show();
            isPlaying = false;
        }
    }

    public void speak(String text, Integer direction, ImageButton playButton, Boolean white_icons) {
        if (direction == 0) direction = 1;
        // Local speech wins whenever a local locale exists; remote is tried only otherwise, and if
        // neither works the not-initialised message is shown.
        if (isLocaleAvailable(direction)){
            speakLocal(text, direction, playButton, white_icons);
        } else if (isVoiceAvailable(direction)){
            speakRemote(text, direction, playButton, white_icons);
        } else {
            Toast.makeText(app, app.getString(R.string.ttsnotinit), Toast.LENGTH_SHORT).show();
        }
    }

    public void speakLocal(String text, Integer direction, ImageButton playButton, Boolean white_icons) {
        if (direction == 0) direction = 1;

        // A call during playback stops the engine instead of speaking, so the same button starts
        // and stops local speech.
        if (isPlaying) {
            tts.stop();
            return;
        }

        button = playButton;
        whiteIcons = white_icons;


        Locale deflocale = getLocale(direction);

        // With no usable locale the call returns without speaking or any message.
        if (deflocale != null) {
            tts.setLanguage(deflocale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                speakWithId(text);
            } else {
                speakLegacy(text);
            }
        }
    }

    @Override
    public void onDone(String utteranceId) {
        // Clearing the flag lets the running animation finish its current stage and restore the
        // volume-up icon.
        isPlaying = false;
    }

    @Override
    public void onError(String utteranceId) {
        isPlaying = false;
    }

    @Override
    public void onInit(int status) {
        // Any other status leaves ttsReady unchanged.
        switch (status) {
            case TextToSpeech.SUCCESS:
                ttsReady = true;
                break;
            case TextToSpeech.ERROR:
                ttsReady = false;
                break;
        }
    }

    /**
     * The animation starts only here, so only the on-device engine animates the button. The
     * engine calls this on a background thread, so the animation is run on the UI thread.
     */
    @Override
    public void onStart(String utteranceId) {
        isPlaying = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                animateVolumeIcon();
            }
        });
    }

    /**
     * Releases the on-device engine; the activity calls it when it is destroyed.
     */
    public void shutdown() {
        tts.shutdown();
    }

    /**
     * Unlike speakLocal it does not check isPlaying, and each call makes a new speaker through
     * speakOnline. With no network, or when speaker.s throws f.a.d.c_2, the no-connection message
     * is shown. f.a.d.a shows the busy message, and a null speaker shows the not-initialised
     * message.
     */
    public void speakRemote(String text, Integer direction, ImageButton playButton, Boolean white_icons) {
        if (direction == 0) direction = 1;

        button = playButton;
        whiteIcons = white_icons;

        if (networkUtils.isOnline(app)) {
            speakOnline(getVoiceName(direction));
            if (speaker != null) {
                try {
                    speaker.s(text);
                } catch (f.a.d.a busy) {
                    busy.printStackTrace();
                    Toast.makeText(app,app.getString(R.string.err_sdkbusy), Toast.LENGTH_SHORT).show();
                    return;
                } catch (f.a.d.c_2 offline) {
                    String noInternetConnectionMessage = app.getString(R.string.no_internet_connection);
                    Toast toast = Toast.makeText(app, noInternetConnectionMessage, Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
            } else {
                Toast.makeText(app, app.getString(R.string.ttsnotinit), Toast.LENGTH_SHORT).show();
            }
        } else {
            String noInternetConnectionMessage = app.getString(R.string.no_internet_connection);
            Toast toast = Toast.makeText(app, noInternetConnectionMessage, Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
    }
}
