package com.caldazo.jnlp;

import com.caldazo.jnlp.starter.Reference;
import com.caldazo.jnlp.starter.Version;

import java.net.URL;

/**
 * What the jnlp element itself declares: the reference of the document (its href and version),
 * the codebase every relative href resolves against, and the spec versions.
 */
final class JNLPSpecification {

private final Reference reference;
private final URL codebase;
private final Version versions[];

/**
 * Keeps the arguments as given: the versions array is shared with the caller, not copied.
 */
JNLPSpecification(final Reference reference, final URL codebase, final Version versions[]) {
	this.reference = reference;
	this.codebase = codebase;
	this.versions = versions;
}// JNLPSpecification

URL getCodebase() { return this.codebase; }

Reference getReference() { return this.reference; }

}// JNLPSpecification
