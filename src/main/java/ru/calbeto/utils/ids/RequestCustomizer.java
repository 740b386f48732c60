package ru.calbeto.utils.ids;

import com.b.a.an;

/**
 * Must set the URL itself, because getUrl() is not applied for customizers.
 */
public interface RequestCustomizer {
  an customize(an builder);
}
