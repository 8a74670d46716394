package com.lemon.publish;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.lemon.play.majiang.MainUI;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

/**
 * Results reach the UI only as handler messages to MainUI. arg1 is 2 for failure or a
 * non-success code, 3 for success without "ysxy", and 4 for success with it.
 */
class ResponseCallback implements Callback {
    final GameSettings settings;

    ResponseCallback(GameSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onFailure(Call call, IOException exception) {
        Message msg = new Message();
        msg.arg1 = 2;
        MainUI.instance.handler.sendMessage(msg);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            // string() consumes the body, so it can be read only once.
            this.settings.policyText = response.body().string();
            SharedPreferences sp = MainUI.instance.getSharedPreferences(MainUI.packageName, Context.MODE_PRIVATE);
            this.settings.policyAgreed = sp.getBoolean("ysxy", false);
            if (this.settings.policyAgreed) {
                Message msg = new Message();
                msg.arg1 = 4;
                MainUI.instance.handler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.arg1 = 3;
                MainUI.instance.handler.sendMessage(msg);
            }
        } else {
            // Any non-success code, 404 or another, is a failure; its body is not read.
            response.close();
            Message msg = new Message();
            msg.arg1 = 2;
            MainUI.instance.handler.sendMessage(msg);
        }
    }
}
