// Stand-in for the sharedlet host: a view's rendering for one target MIME type.
package com.zenvotro.sharedlet;

public interface SharedletViewRenderer
{
}
