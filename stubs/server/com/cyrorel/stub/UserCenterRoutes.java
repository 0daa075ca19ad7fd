/*
 * Part of the stand-in server (see StubServer): the routes of one area of the SDK.
 */
package com.cyrorel.stub;

final class UserCenterRoutes {

    private UserCenterRoutes() {
    }

    static void register() {
    }
}
