package com.valratro.fivexdesigns.typetoken;

import com.google.gson.reflect.TypeToken;

/** Gson's TypeToken under the app's name: subclass it anonymously to capture a generic type. */
public class JsonTypeToken<T> extends TypeToken<T> {
}
