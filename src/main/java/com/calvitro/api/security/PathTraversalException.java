package com.calvitro.api.security;

import javax.ws.rs.NotFoundException;
import javax.ws.rs.core.Response;

/**
 * Exception class relates to insecure validation of user data, leaded to accessing files and directories.
 * This type of vulnerability is also known as "dot-dot-slash (../)", "directory traversal", "relative path traversal".
 */
public class PathTraversalException extends NotFoundException {

    private static final long serialVersionUID = -6094031447354896897L;

    /**
     * initializes javax.ws.rs.core.Response with NotFound HTTP status and message of exception
     *
     * @param message exception description
     */
    public PathTraversalException(final String message) {
        // Extending NotFoundException makes JAX-RS answer with this prebuilt 404 response, so a
        // rejected path looks like a missing file and the message becomes the body.
        super(Response.status(Response.Status.NOT_FOUND).entity(message).build());
    }

    /**
     * initializes javax.ws.rs.core.Response with NotFound HTTP status and message of exception
     *
     * @param message exception description
     * @param reason  the causing exception.
     */
    public PathTraversalException(final String message, final Throwable reason) {
        // Same 404 response, also keeping the cause for logging.
        super(Response.status(Response.Status.NOT_FOUND).entity(message).build(), reason);
    }
}
