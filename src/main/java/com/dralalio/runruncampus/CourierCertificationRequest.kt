/*
 * Courier certification request type, which declares no fields or members.
 */
package com.dralalio.runruncampus

class CourierCertificationRequest
