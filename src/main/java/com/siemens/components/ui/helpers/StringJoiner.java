package com.siemens.components.ui.helpers;

import android.text.TextUtils;

/**
 * Class for custom appending of strings (e.g. adding comma in comma separated list, adding & between values etc.)
 *
 */
public class StringJoiner implements CharSequence
{
    /**
     * Set by separator() or append(separator, value) and used once, before the next non-empty
     * value, and only when something is already in the builder.
     */
    private String pendingSeparator = null;
    /**
     * Stringbuilder using in StringJoiner
     */
    private StringBuilder builder = new StringBuilder();

    /**
     * Basic append with StringBuilder functionality and pending separator
     * @param value given value
     * @return StirngJoiner
     */
    public StringJoiner append(CharSequence value)
    {
        // Null and empty values are skipped entirely, so they never consume the pending separator.
        if (!TextUtils.isEmpty(value))
        {
            if (pendingSeparator != null && builder.length() != 0)
            {
                builder.append(pendingSeparator);
                pendingSeparator = null;
            }
            builder.append(value);
        }

        return this;
    }

    /**
     * Appending of StringJoiners
     */
    public StringJoiner append(StringJoiner value)
    {
        // Appends the other joiner's contents as a single value; an empty joiner is ignored like
        // an empty string.
        return value != null ? append(value.builder) : this;
    }

    /**
     * Set pending separator
     * @param separator pending separator
     * @return this joiner
     */
    public StringJoiner separator(String separator)
    {
        this.pendingSeparator = separator;
        return this;
    }

    /**
     * Separator and text
     */
    public StringJoiner append(String separator, CharSequence value)
    {
        // Replaces any separator still pending. For example, append("a"), append(", ", "") and
        // then append(" & ", "b") gives "a & b".
        pendingSeparator = separator;
        return append(value);
    }

    /**
     * Get length of StringBuilder
     */
    @Override
    public int length()
    {
        return builder.length();
    }

    @Override
    public char charAt(int index)
    {
        return builder.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end)
    {
        // This returns null rather than a subsequence, so callers must not rely on subSequence
        // here.
        return null;
    }
    
    @Override
    public String toString() {
        return builder.toString();
    }
}
