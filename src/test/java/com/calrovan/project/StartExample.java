package com.calrovan.project;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (README): does the host's part and no more. It launches the launcher
 * activity, follows what the app starts, prints each screen it reaches and saves a PNG of it,
 * then taps the views showing the given texts in order ("Back" presses Back).
 * Settings (-D): taps (comma-separated texts), installed (packages that count as installed;
 * default the game and both launchers), content.port (where the content server listens),
 * screens (folder for the PNGs, default target/screens).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    private int shot;
    private String lastScreen = "";

    @Test
    public void run() throws IOException {
        String installed = System.getProperty("installed",
                "com.mojang.minecraftpe,net.zhuoweizhang.mcpelauncher,net.zhuoweizhang.mcpelauncher.pro");
        Host host = new Host(installed.isEmpty() ? new String[0] : installed.split(","));
        host.launch();
        print(host);
        String taps = System.getProperty("taps", "");
        for (String text : taps.isEmpty() ? new String[0] : taps.split(",")) {
            System.out.println(">> tap \"" + text + "\"");
            if (!host.tap(text.trim())) {
                System.out.println("   nothing on screen shows \"" + text + "\"");
            }
            print(host);
        }
    }

    private void print(Host host) throws IOException {
        for (android.content.Intent intent : host.handedOn) {
            System.out.println("== handed to another app: " + intent.toUri(0));
        }
        host.handedOn.clear();
        Activity activity = host.current();
        if (activity == null) {
            System.out.println("== the app has closed");
            return;
        }
        String screen = "== screen: " + activity.getClass().getSimpleName()
                + (Host.dialog() != null ? " + dialog" : "") + ", title \"" + activity.getTitle() + "\"\n"
                + "   texts: " + host.texts();
        if (screen.equals(lastScreen)) {
            return;
        }
        lastScreen = screen;
        System.out.println(screen);
        View view = host.screen();
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File dir = new File(System.getProperty("screens", "target/screens"));
            dir.mkdirs();
            File file = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   saved " + file.getAbsolutePath());
        }
    }
}
