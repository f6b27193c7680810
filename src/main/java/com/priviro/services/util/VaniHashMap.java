package com.priviro.services.util;

import java.util.HashMap;

public class VaniHashMap<K, V> extends HashMap<K, V> {
}
