// Stand-in for the China Telecom account (eSurfing) SDK's TelecomAccountException: a failed account call.
package cn.com.chinatelecom.account.exception;

public class TelecomAccountException extends RuntimeException {
}
