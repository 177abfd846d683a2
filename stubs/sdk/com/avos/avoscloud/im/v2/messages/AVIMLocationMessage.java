// Stand-in for LeanCloud IM's AVIMLocationMessage. The app only names the type (LocationHandler).
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;

public class AVIMLocationMessage extends AVIMTypedMessage {
}
