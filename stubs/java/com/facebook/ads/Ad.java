// Stand-in for the Facebook Audience Network SDK, which is not served here: the members the app
// calls, and every load answers "no ad" later on the main thread. See README.md.
package com.facebook.ads;

public interface Ad {
}
