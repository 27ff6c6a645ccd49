package games.kuznetsova.selrelin;

import android.app.Application;

import java.util.regex.Pattern;

public class App extends Application {
    /** Имя события аналитики: строчная буква, затем строчные буквы, цифры и _, всего до 40. */
    public static final Pattern NAME_PATTERN = Pattern.compile("[a-z][a-z0-9_]{0,39}");
}
