// the helpers that the pages written by the server call
var JsUtil = {
	isGood: function(anObject) { return anObject !== undefined && anObject !== null; }
};
var DocumentLifeCycleMonitor = {
	getInstance: function() { return { addOnLoadListener: function(aListener) { window.addEventListener('load', aListener); } }; }
};
