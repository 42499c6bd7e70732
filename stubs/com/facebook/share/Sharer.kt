// Stand-in for the Facebook share SDK: the result a share reports.
package com.facebook.share

interface Sharer {
    class Result
}
