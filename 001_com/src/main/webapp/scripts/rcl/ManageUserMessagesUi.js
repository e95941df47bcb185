// shows the messages that RclMessagesTag writes into the page as userMessages
function Message(anId, aSubject, aText, aDate, isMinimized, isAnnouncement) {
	this.id = anId; this.subject = aSubject; this.text = aText; this.date = aDate;
}
function UserMessagesUiController(aWindow, aMessages) {
	this.refreshView = function() {
		var container = document.getElementById('messageContainer');
		for (var i = 0; i < aMessages.length; i++) {
			var each = document.createElement('p');
			each.textContent = aMessages[i].date + ' ' + aMessages[i].subject + ': ' + aMessages[i].text;
			container.appendChild(each);
		}
	};
}
