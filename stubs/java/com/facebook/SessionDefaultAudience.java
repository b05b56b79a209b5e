// Stand-in for the Facebook SDK's SessionDefaultAudience: who sees what the app posts.
package com.facebook;

public enum SessionDefaultAudience {
    ONLY_ME
}
